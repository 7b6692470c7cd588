package export;

import android.app.AlertDialog;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.IOException;

/**
 * The progress and cancel callback of a GIF export: MainActivity.exportGif calls onFrame before
 * each frame from its worker thread. A cancel (MainActivity.gifCancelled, set by the dialog's Cancel
 * button) ends the export with the message GifExportTask looks for; otherwise the dialog's text is
 * updated on the UI thread by run().
 */
public final class RetryTask implements Runnable {
    public static final String CANCELLED = "cancelled-by-user";

    public final MainActivity activity;
    public final int totalFrames;
    public final AlertDialog dialog;
    /** The 1-based number of the frame being written. */
    public volatile int frame;

    public RetryTask(MainActivity activity, int totalFrames, AlertDialog dialog) {
        this.activity = activity;
        this.totalFrames = totalFrames;
        this.dialog = dialog;
    }

    /** frameIndex is 0-based. */
    public void onFrame(int frameIndex) throws IOException {
        if (activity.gifCancelled) {
            throw new IOException(CANCELLED);
        }
        frame = frameIndex + 1;
        activity.runOnUiThread(this);
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.setMessage(activity.getString(R.string.gif_progress, frame, totalFrames));
        }
    }
}
