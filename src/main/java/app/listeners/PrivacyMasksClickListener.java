/*
 * Handles the buttons of the privacy mask editor, choosing the behaviour by the action code given
 * at construction. The add and clear actions edit the mask view's live masks list in place, then
 * call notifyMasksChanged, and redraw with invalidate where the view has a size. The rotate action
 * stores the current masks in screen coordinates under the current orientation before requesting
 * the opposite one.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.PrivacyMasksView;
import de.zallarex.screen.recording.app.R;

import java.util.ArrayList;

public final class PrivacyMasksClickListener implements View.OnClickListener {
    public final int action;
    public final PrivacyMasksActivity activity;

    public PrivacyMasksClickListener(PrivacyMasksActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 = cancel, 1 = add mask, 2 = delete all masks, 3 = toggle panels, otherwise rotate.
        switch (action) {
            case 0: {
                PrivacyMasksActivity activity = this.activity;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            case 1: {
                PrivacyMasksView view_ = this.activity.maskView;
                ArrayList<RectF> masks = view_.masks;
                // At most 10 masks are allowed: with 10 already present the tap only shows a
                // toast, with the limit 10 passed into the message.
                if (masks.size() >= 10) {
                    PrivacyMasksActivity context = this.activity;
                    Toast.makeText(context, context.getString(R.string.privacy_masks_limit, 10), Toast.LENGTH_SHORT).show();
                } else {
                    int width = view_.getWidth();
                    int height = view_.getHeight();
                    if (width == 0 || height == 0) {
                        // View not laid out yet
                        masks.add(new RectF());
                        view_.notifyMasksChanged();
                    } else {
                        // The index passed is the count before adding, so the third mask asks for
                        // default rect 2.
                        masks.add(view_.defaultMaskRect(masks.size(), width, height));
                        view_.notifyMasksChanged();
                        view_.invalidate();
                    }
                }
                break;
            }
            case 2: {
                PrivacyMasksView view_ = this.activity.maskView;
                ArrayList<RectF> masks = view_.masks;
                // An already empty list skips the notify and the redraw.
                if (!masks.isEmpty()) {
                    masks.clear();
                    view_.notifyMasksChanged();
                    view_.invalidate();
                }
                break;
            }
            case 3: {
                PrivacyMasksActivity activity = this.activity;
                activity.togglePanels();
                break;
            }
            default: {
                // Save the masks in screen coordinates for the current orientation, then switch the orientation
                if (this.activity.maskView != null) {
                    int[] location = new int[2];
                    this.activity.maskView.getLocationOnScreen(location);
                    ArrayList<Rect> rects = this.activity.maskView.getMaskRects();
                    for (Rect rect : rects) {
                        // Shifts each rect from view to screen coordinates: a mask at (10, 20) in
                        // a view whose top-left sits at (0, 120) on screen is stored as (10, 140).
                        rect.offset(location[0], location[1]);
                    }
                    // isLandscapeDisplay is read before the orientation request, so the masks are
                    // filed under the orientation they were drawn in.
                    RecordingUtils.savePrivacyMasks(
                            this.activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE),
                            RecordingUtils.isLandscapeDisplay(this.activity),
                            rects
                    );
                }
                this.activity.setRequestedOrientation(
                        RecordingUtils.isLandscapeDisplay(this.activity)
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                );
                break;
            }
        }
    }
}
