/*
 * Links a trim seek bar to its paired bar. It converts progress to milliseconds, records the
 * position, moves the shared bound and the paired bar when the position passes that bound,
 * refreshes the duration text, and runs the two debounce tasks only for changes the user makes.
 * The first constructor builds mode 0 and the second builds mode 1.
 */
package app.listeners;

import android.widget.SeekBar;

/**
 * The one-element arrays are shared mutable cells: positionMs[0] takes each new position, and
 * boundMs[0] is a bound moved by this listener. Mode 0 only raises the bound; mode 1 only lowers
 * it.
 */
public final class SeekBarSyncListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final SeekDebounceTask endAction;
    /**
     * Clip length in milliseconds; progress is read on a 0-1000 scale of it.
     */
    public final long duration;
    public final long[] positionMs;
    public final long[] boundMs;
    public final DurationTextUpdater durationTextUpdater;
    public final SeekBar otherSeekBar;
    public final SeekDebounceTask seekAction;

    public SeekBarSyncListener(long[] positionMs, long duration, long[] boundMs, SeekBar seekBar, DurationTextUpdater durationTextUpdater, SeekDebounceTask seekAction, SeekDebounceTask endAction) {
        this.mode = 0;
        this.positionMs = positionMs;
        this.duration = duration;
        this.boundMs = boundMs;
        this.otherSeekBar = seekBar;
        this.durationTextUpdater = durationTextUpdater;
        this.seekAction = seekAction;
        this.endAction = endAction;
    }

    private final void handleSeekEnd(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    private final void handleSeekMove(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    private final void handleSeekStart(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    private final void handleSeekCancel(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int mode = this.mode;
        long[] durMs = this.positionMs;
        SeekBar bar = this.otherSeekBar;
        switch (mode) {
            case 0:
                // For example, progress 250 with duration 60000 gives 15000 ms; the cast to long
                // drops fractions, so progress 1 with duration 1234 gives 1.
                long positionMs = (long) ((progress / 1000.0d) * this.duration);
                durMs[0] = positionMs;
                boolean extended = false;
                // boundMs[0] is only raised here, so it keeps a running maximum. otherSeekBar is set to the
                // same progress.
                if (positionMs > this.boundMs[0]) {
                    this.boundMs[0] = positionMs;
                    // setProgress called from code reports fromUser as false, so the paired bar's
                    // listener updates its own state but does not run its debounce tasks.
                    bar.setProgress(progress);
                    extended = true;
                }
                this.durationTextUpdater.run();
                if (fromUser) {
                    // Only user changes run seekAction; changes made by code only update the text.
                    this.seekAction.run();
                    if (extended) {
                        this.endAction.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                // This is the mirror of mode 0: boundMs[0] is only lowered, endAction always runs
                // for user changes, and seekAction runs only when the bound dropped.
                long newPositionMs = (long) ((progress / 1000.0d) * this.duration);
                // For example, progress 100 with duration 60000 gives 6000 ms, and a bound of 9000
                // drops to 6000.
                durMs[0] = newPositionMs;
                boolean lowered = false;
                if (newPositionMs < this.boundMs[0]) {
                    this.boundMs[0] = newPositionMs;
                    bar.setProgress(progress);
                    lowered = true;
                }
                this.durationTextUpdater.run();
                if (fromUser) {
                    this.endAction.run();
                    if (lowered) {
                        this.seekAction.run();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int mode = this.mode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int mode = this.mode;
    }

    /**
     * The byte argument only selects this overload; endAction comes before seekAction here, the
     * reverse of the first constructor, so callers must pass them in this order.
     */
    public SeekBarSyncListener(long[] positionMs, long duration, long[] boundMs, SeekBar seekBar, DurationTextUpdater durationTextUpdater, SeekDebounceTask endAction, SeekDebounceTask seekAction, byte marker) {
        this.mode = 1;
        this.positionMs = positionMs;
        this.duration = duration;
        this.boundMs = boundMs;
        this.otherSeekBar = seekBar;
        this.durationTextUpdater = durationTextUpdater;
        this.endAction = endAction;
        this.seekAction = seekAction;
    }
}
