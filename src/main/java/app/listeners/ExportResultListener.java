package app.listeners;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import app.sequence.ExportFailure;
import compose.MediaComposition;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import exporting.ProgressUpdater;
import transform.VideoTransformer;

import java.io.File;

/**
 * Hears the end of an export started by RecordingUtils.exportEditedVideo, on the transformer's
 * looper. On completion the temporary output file is copied into the gallery as baseName on a
 * worker thread (UiTask mode 4), which then closes the progress dialog and hands the new entry to
 * the callback. On an error the dialog closes, the temporary file is deleted and the message is
 * shown. A cancel is handled by the dialog's Cancel button (ActionClickListener mode 2), which
 * deletes the output, so nothing is saved.
 */
public final class ExportResultListener implements VideoTransformer.Listener {
    public final Handler handler;
    public final ProgressUpdater progressUpdater;
    public final MainActivity activity;
    public final File outputFile;
    public final String baseName;
    public final AlertDialog dialog;
    public final UriCallback callback;

    public ExportResultListener(Handler handler, ProgressUpdater progressUpdater, MainActivity activity, File outputFile, String baseName, AlertDialog dialog, UriCallback callback) {
        this.handler = handler;
        this.progressUpdater = progressUpdater;
        this.activity = activity;
        this.outputFile = outputFile;
        this.baseName = baseName;
        this.dialog = dialog;
        this.callback = callback;
    }

    /** Stops the progress polling. */
    public void stopProgress() {
        progressUpdater.stopped = true;
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onCompleted(MediaComposition composition) {
        // A Cancel that came after the last chunk has already deleted the output and closed the dialog.
        if (!outputFile.exists()) {
            return;
        }
        stopProgress();
        progressUpdater.progressBar.setProgress(100);
        progressUpdater.progressText.setText("100%");
        new Thread(new UiTask(activity, outputFile, baseName, dialog, callback), "sra-export-save").start();
    }

    @Override
    public void onError(MediaComposition composition, ExportFailure error) {
        stopProgress();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        outputFile.delete();
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
        Toast.makeText(activity, activity.getString(R.string.edit_video_error_detail, message), Toast.LENGTH_LONG).show();
    }
}
