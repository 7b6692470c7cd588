/*
 * Fills two labels from the time held in a shared one-element array: the first shows that time
 * alone, and the second shows it together with the time remaining until totalMillis.
 */
package app.listeners;

import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

// Updates the elapsed and remaining time labels.
public final class TimeLabelUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView elapsedLabel;
    public final long[] times;
    public final TextView totalLabel;
    public final long totalMillis;

    public TimeLabelUpdater(MainActivity activity, TextView elapsedLabel, long[] times, TextView totalLabel, long totalMillis) {
        this.activity = activity;
        this.elapsedLabel = elapsedLabel;
        this.times = times;
        this.totalLabel = totalLabel;
        this.totalMillis = totalMillis;
    }

    @Override
    public final void run() {
        this.elapsedLabel.setText(MainActivity.formatMinutesSeconds(this.times[0]));
        // Remaining time is clamped at zero, so an elapsed time of 95000 ms against a total of
        // 90000 ms shows zero remaining.
        this.totalLabel.setText(this.activity.getString(2131558959, new Object[]{MainActivity.formatMinutesSeconds(this.times[0]), MainActivity.formatMinutesSeconds(Math.max(0L, this.totalMillis - this.times[0]))}));
    }
}
