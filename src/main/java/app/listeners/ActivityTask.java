/*
 * Runnable whose work is chosen by kind. Kind 0 decodes an image from a content Uri and hands it,
 * with flag, uri and message, to a VideoFrameTask on the UI thread. Any other kind closes a
 * progress dialog and may show an error dialog. The same fields carry different inputs on each
 * path.
 */
package app.listeners;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.InputStream;

public final class ActivityTask implements Runnable {

    public final Object target;
    public final boolean flag;
    public final String message;
    public final MainActivity activity;
    /**
     * 0 treats target as a Uri to decode; any other value treats target as an AlertDialog to
     * dismiss.
     */
    public final int kind;

    public ActivityTask(MainActivity activity, Object target, boolean flag, String message, int kind) {
        this.kind = kind;
        this.activity=activity; this.target=target; this.flag=flag; this.message=message; 
    }

    @Override
    public void run() {
        AlertDialog progress;
        switch (kind) {
            case 0:
                Bitmap bitmap;
                // bitmap stays null if the stream can't be opened, openInputStream returns null,
                // or decoding throws; VideoFrameTask then receives null.
                bitmap = null;
                Uri uri = (Uri)target;
                try {
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        if (in != null) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (Exception e) {
                }
                // runOnUiThread runs the task at once if already on the UI thread, otherwise posts
                // it there.
                activity.runOnUiThread(new VideoFrameTask(activity, bitmap, flag, uri, message));
                break;
            default:
                progress = (AlertDialog) target;
                // Leaves early once the activity is going away, so no dialog is touched on a
                // finishing or destroyed activity.
                if (activity.isFinishing() || activity.isDestroyed()) return;

                try {
                    // Exceptions from dismiss are swallowed so the error dialog below can still
                    // appear.
                    progress.dismiss();
                } catch (Exception ignored) {
                    
                }

                // Here flag is GifExportTask's userCancelled, so the error dialog with message as
                // its text appears only when the failed export was not cancelled by the user.
                if (!flag) {
                    new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error))
                        .setMessage(message)
                        .setPositiveButton(activity.getString(R.string.ok), null)
                        .show();
                }
                break;
        }
    }
}
