package exporting;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import transform.ProgressState;
import transform.VideoTransformer;

/**
 * Polls the progress of a running export and shows it in the export dialog's bar and percent
 * text, reposting itself on the dialog's handler until it is removed from the handler or stopped.
 * RecordingUtils.exportEditedVideo builds it with kind 4, the export-progress poller.
 */
public final class ProgressUpdater implements Runnable {
    /** Time between two polls of the transformer's progress. */
    public static final long POLL_INTERVAL_MS = 200;

    public final VideoTransformer transformer;
    public final ProgressState progressState;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final Handler handler;
    public final int kind;
    /** Set once the export is over; the next run then neither updates nor reposts. */
    public boolean stopped;

    public ProgressUpdater(VideoTransformer transformer, ProgressState progressState, ProgressBar progressBar, TextView progressText, Handler handler, int kind, boolean stopped) {
        this.transformer = transformer;
        this.progressState = progressState;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.handler = handler;
        this.kind = kind;
        this.stopped = stopped;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        // 2 means the progress is known; before the export starts it is not.
        if (transformer.getProgress(progressState) == 2) {
            int percent = progressState.progress;
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
        }
        handler.postDelayed(this, POLL_INTERVAL_MS);
    }
}
