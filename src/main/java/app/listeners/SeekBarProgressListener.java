/*
 * Drives one of two trim handles, chosen by mode: mode 0 moves the start against the end held in
 * limit[0], and any other mode moves the end against the start held there. Progress is read as
 * thousandths of duration. The handle is pushed back to keep a one-second gap, and the result goes
 * to output[0]. The first label shows the handle's time and the second the span between the
 * handles. The follow-up runnable runs only for changes made by the user.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

// Keeps the trim start and end handles at least a second apart and updates their labels.
public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final MainActivity activity;
    public final long duration;
    public final long[] limit;
    public final long[] output;
    public final TextView startLabel;
    public final TextView endLabel;
    public final Runnable onChange;
    public SeekBarProgressListener(MainActivity activity, long duration, long[] limit, long[] output, TextView startLabel, TextView endLabel, Runnable onChange, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.duration = duration;
        this.limit = limit;
        this.output = output;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.onChange = onChange;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        long duration;
        long value;
        long max;
        switch (mode) {
            case 0:
                duration = this.duration;
                // Progress maps to time as progress * duration / 1000: progress 250 of a 60000 ms
                // clip is 15000 ms.
                long millis = (progress * duration) / 1000L;
                long latestStart = this.limit[0] - 1000;
                // The start may not come within 1000 ms of the end. With the end at 10000, a start
                // at or past 9000 is set to 9000 and the bar is moved to match.
                if (millis >= latestStart) {
                    millis = Math.max(0L, latestStart);
                    seekBar.setProgress((int) ((millis * 1000) / duration));
                }
                this.output[0] = millis;
                this.startLabel.setText(MainActivity.formatMinutesSeconds(millis));
                this.endLabel.setText(this.activity.getString(2131559116, new Object[]{
                        MainActivity.formatMinutesSeconds(this.limit[0] - this.output[0])
                }));
                if (fromUser) {
                    this.onChange.run();
                }
                return;
            default:
                duration = this.duration;
                value = (progress * duration) / 1000L;
                max = this.limit[0] + 1000;
                // The end must lie at least 1000 ms after the start but not beyond duration. With
                // the start at 5000 in a 60000 ms clip, progress 80 (4800 ms) becomes 6000 ms, and
                // the bar moves to progress 100.
                if (value <= max) {
                    value = Math.min(duration, max);
                    seekBar.setProgress((int) ((value * 1000) / duration));
                }
                this.output[0] = value;
                this.startLabel.setText(MainActivity.formatMinutesSeconds(value));
                // Here the second label shows the end minus the start.
                this.endLabel.setText(this.activity.getString(2131559116, new Object[]{
                        MainActivity.formatMinutesSeconds(this.output[0] - this.limit[0])
                }));
                if (fromUser) {
                    this.onChange.run();
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                handleStart(seekBar);
                break;
            default:
                handleMove(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                handleStop(seekBar);
                break;
            default:
                handleIdle(seekBar);
        }
    }

    private void handleStart(SeekBar seekBar) {
    }

    private void handleStop(SeekBar seekBar) {
    }

    private void handleMove(SeekBar seekBar) {
    }

    private void handleIdle(SeekBar seekBar) {
    }
}
