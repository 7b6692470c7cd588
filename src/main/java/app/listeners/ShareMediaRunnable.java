/*
 * Acts on a saved image URI and two flags. A null URI gives a save-failed toast, and a shareable
 * image opens the share chooser. Otherwise a saved toast is shown and the recordings list is
 * refreshed.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.util.ToastHelper;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Shares a saved image through the chooser, or reports that it was saved to the gallery.
 */
public final class ShareMediaRunnable implements Runnable {
    public final boolean isPng;
    public final boolean shareable;

    public final MainActivity activity;

    public final Uri uri;

    public ShareMediaRunnable(MainActivity activity, Uri uri, boolean shareable, boolean isPng) {
        super();
        this.activity = activity;
        this.uri = uri;
        this.shareable = shareable;
        this.isPng = isPng;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Uri uri = this.uri;
        if (uri == null) {
            Toast.makeText(activity, R.string.snackbar_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        if (this.shareable) {
            String mimeType;
            // The MIME type follows isPng only, so any image not flagged as PNG is shared as JPEG.
            if (this.isPng) {
                mimeType = "image/png";
            } else {
                mimeType = "image/jpeg";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.drawer_share)));
            } catch (Exception e) {
                // A failure to build or start the chooser shows a long generic error toast instead
                // of crashing.
                ToastHelper.show(activity, R.string.error, activity, Toast.LENGTH_LONG);
            }
        } else {
            Toast.makeText(activity, R.string.snackbar_saved_to_gallery, Toast.LENGTH_SHORT).show();
            activity.refreshRecordings();
        }
    }
}
