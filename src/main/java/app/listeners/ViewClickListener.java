/*
 * Handles clicks for many screens in one class: the strategy code picks a branch, and target,
 * first and second are cast to whatever that branch needs. The branches confirm a crop as
 * fractions of the image, confirm a deletion, mirror a spinner into a popup menu, ask for a save
 * confirmation, open the TV video preview, and ask for a confirmation on the TV screen. A mismatch
 * between strategy and argument types fails with ClassCastException on click.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.TvActivity;

public final class ViewClickListener implements View.OnClickListener {

    /**
     * 0 crop, 1 delete, 2 spinner menu, 3 save dialog, 4 TV preview; any other value runs the TV
     * confirmation dialog.
     */
    public final int strategy;
    public final KeyEvent.Callback target;
    public final Object first;
    public final Object second;

    public ViewClickListener(KeyEvent.Callback target, Object first, Object second, int strategy) {
        this.strategy = strategy;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (strategy) {
            case 0: {
                CropOverlayView overlay = (CropOverlayView) target;
                Dialog dialog = (Dialog) first;
                BoundsCallback callback = (BoundsCallback) second;
                RectF crop = overlay.cropRect;
                RectF bounds = overlay.bounds;
                // Crop rectangle as fractions of the image bounds
                float[] fractions;
                // Bounds (0,150,1000,650) and crop (300,200,700,600) give left 0.3, top 0.1, width
                // 0.4 and height 0.8; empty bounds report the whole image.
                if (!(bounds.width() <= 0.0F) && !(bounds.height() <= 0.0F)) {
                    fractions = new float[]{(crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                            crop.width() / bounds.width(), crop.height() / bounds.height()};
                } else {
                    fractions = new float[]{0.0F, 0.0F, 1.0F, 1.0F};
                }
                // The dialog is dismissed before the callback runs, so the callback never works
                // under an open crop dialog.
                dialog.dismiss();
                callback.onBoundsChanged(fractions[0], fractions[1], fractions[2], fractions[3]);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                Dialog dialog = (Dialog) first;
                Uri uri = (Uri) second;
                dialog.dismiss();
                // A null layout is passed because this delete starts from a dialog, not from a
                // list row.
                activity.deleteRecording(null, uri);
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                Spinner spinner = (Spinner) first;
                Button button = (Button) second;
                // Ignored while the activity is busy or the spinner has no items.
                if (!activity.busy) {
                    Adapter adapter = spinner.getAdapter();
                    if (adapter != null && adapter.getCount() != 0) {
                        PopupMenu menu = new PopupMenu(activity, button);
                        for (int i = 0; i < adapter.getCount(); i++) {
                            // Each menu item id is the adapter position, so the listener can map a
                            // choice back to the spinner position.
                            menu.getMenu().add(0, i, i, String.valueOf(adapter.getItem(i)));
                        }
                        menu.setOnMenuItemClickListener(new SpinnerMenuListener(activity, spinner));
                        menu.show();
                    }
                }
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                Uri uri = (Uri) first;
                // The string in second is the format argument for the dialog message.
                Object[] args = {(String) second};
                new AlertDialog.Builder(activity, 2131623936).setTitle(activity.getString(2131558607))
                        .setMessage(activity.getString(2131558606, args))
                        .setNegativeButton(activity.getString(2131558439), null)
                        .setPositiveButton(activity.getString(2131558446), new SaveResultClickListener(activity, uri, 0)).show();
                break;
            }
            case 4: {
                TvActivity activity = (TvActivity) target;
                Uri uri = (Uri) first;
                String title = TvActivity.formatTitle(((String[]) second)[0]);
                PlaybackProgressTask runnable = activity.progressRunnable;
                Handler handler = activity.mainHandler;
                // The preview is reset before the new title, label and overlay are applied.
                activity.resetPreview();
                activity.previewTitleView.setText(title);
                activity.previewPlayPauseButton.setText(activity.getString(2131558459));
                activity.previewOverlay.setVisibility(View.VISIBLE);
                TextView timeView = activity.playbackTimeText;
                if (timeView != null) {
                    timeView.setText("0:00 / 0:00");
                }
                // Removing before posting keeps a single progress loop running when the preview is
                // opened again.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
                // A listener covers a texture that becomes available later; if one already exists,
                // playback starts at once with a Surface built on it.
                activity.previewTextureView.setSurfaceTextureListener(new SurfaceTextureHandler(activity, uri));
                SurfaceTexture surfaceTexture = activity.previewTextureView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    activity.playPreview(uri, new Surface(surfaceTexture));
                }
                activity.previewPlayPauseButton.requestFocus();
                break;
            }
            default: {
                // A TvActivity target is required here even though it is only used as a Context.
                Context context = (TvActivity) target;
                Uri uri = (Uri) first;
                LinearLayout layout = (LinearLayout) second;
                new AlertDialog.Builder(context).setTitle(context.getString(2131559130))
                        .setMessage(context.getString(2131559129))
                        .setPositiveButton(context.getString(2131558445), new MediaDialogClickListener(context, uri, layout, 3))
                        .setNegativeButton(context.getString(2131558439), null).show();
                break;
            }
        }
    }
}
