/*
 * SeekBar listener that keeps a user-set position after a movable lower limit, stores it in
 * progressOut, and then runs two follow-up tasks.
 */
package app.listeners;

import android.widget.SeekBar;

public final class SeekBarLowerLimitListener implements SeekBar.OnSeekBarChangeListener 
{
    /**
     * One-element holder read on every change, so the limit can move while the listener stays
     * attached.
     */
    public final long[] lowerLimit;
    public final long upperLimit;
    public final long[] progressOut;
    public final UiTask onProgressAction;
    public final SeekDebounceTask onUpdateAction;

    public SeekBarLowerLimitListener(long[] lowerLimit, 
            long upperLimit, long[] progressOut, 
            UiTask onProgressAction, 
            SeekDebounceTask onUpdateAction) 
    {

        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.progressOut = progressOut;
        this.onProgressAction = onProgressAction;
        this.onUpdateAction = onUpdateAction;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Programmatic changes are ignored, including the setProgress call below, so the callback
        // does not loop.
        if (!fromUser) return;

        // Keep at least 500 ms after the lower limit
        long minT = lowerLimit[0] + 500;
        if (progress < minT) 
        {
            // With lowerLimit 2000, upperLimit 2300 and progress 1800: minT is 2500, so progress
            // becomes 2300, capped by upperLimit.
            progress = (int) Math.min(upperLimit, minT);
        }
        progressOut[0] = progress;
        seekbar.setProgress(progress);
        
        // onProgressAction always runs before onUpdateAction.
        onProgressAction.run();
        onUpdateAction.run();
    }

    @Override public void onStartTrackingTouch(SeekBar seekbar) { }
    @Override public void onStopTrackingTouch(SeekBar seekbar) { }
}
