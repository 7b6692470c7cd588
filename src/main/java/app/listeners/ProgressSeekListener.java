/*
 * Maps a seek bar position to a time value in the same unit as duration, stores it in the shared
 * progressOut[0] slot, refreshes the time label, and starts the seek debounce only when the user
 * moved the bar.
 */
package app.listeners;

import android.widget.SeekBar;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final long[] progressOut;
    public final long duration;
    public final TimeLabelUpdater onProgress;
    public final SeekDebounceTask onDone;

    public ProgressSeekListener(long[] progressOut, long duration, TimeLabelUpdater onProgress, SeekDebounceTask onDone) {
        this.progressOut = progressOut;
        this.duration = duration;
        this.onProgress = onProgress;
        this.onDone = onDone;
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        long[] progressOut = this.progressOut;
        long duration = this.duration;
        // Progress counts thousandths of the full duration; progress 250 with duration 60000 gives
        // 15000.
        progressOut[0] = (long)((progress / 1000.0) * duration);
        onProgress.run();
        if (fromUser) onDone.run();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {}
}
