/*
 * Caps a user-moved seek bar at 500 below a shared ceiling. It stores the capped value in a shared
 * one-element array and then runs two follow-up tasks in order.
 */
package app.listeners;

import android.widget.SeekBar;

// Keeps minimum and maximum handle ordering.
public final class SeekBarLimitListener implements SeekBar.OnSeekBarChangeListener {
    public final long[] ceiling;
    public final long[] result;
    public final UiTask afterLimit;
    public final SeekDebounceTask onAdjusted;
    public SeekBarLimitListener(long[] ceiling, long[] result, UiTask afterLimit, SeekDebounceTask onAdjusted) {
        this.ceiling = ceiling;
        this.result = result;
        this.afterLimit = afterLimit;
        this.onAdjusted = onAdjusted;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including the setProgress call below, report fromUser as false and
        // return here, so the listener does not re-enter itself.
        if (!fromUser) {
            return;
        }
        // With a ceiling of 3000, progress above 2500 becomes 2500; with a ceiling under 500 the
        // cap is 0.
        if (progress > this.ceiling[0] - 500) {
            progress = (int) Math.max(0L, this.ceiling[0] - 500);
        }
        this.result[0] = progress;
        seekBar.setProgress(progress);
        this.afterLimit.run();
        this.onAdjusted.run();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
