/*
 * Refreshes three labels from the shared start and end times. The start and end are shown through
 * MainActivity.formatMinutesSeconds, and their difference is put into a formatted string resource.
 */
package app.listeners;

import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

public final class DurationTextUpdater implements Runnable {
	public final TextView startText;
	/**
	 * Times live in element 0 of arrays and are read on every run, so values changed by the holder
	 * between posts show up.
	 */
	public final long[] startTime;
	public final TextView endText;
	public final long[] endTime;
	public final TextView durationText;

	public DurationTextUpdater(final MainActivity activity, final TextView startText, final long[] startTime, final TextView endText, final long[] endTime, final TextView durationText) {
		this.activity = activity;
		this.startText = startText;
		this.startTime = startTime;
		this.endText = endText;
		this.endTime = endTime;
		this.durationText = durationText;
	}

	public final MainActivity activity;

	@Override
	public final void run() {
		this.startText.setText(MainActivity.formatMinutesSeconds(this.startTime[0]));
		this.endText.setText(MainActivity.formatMinutesSeconds(this.endTime[0]));
		final TextView durationText = this.durationText;
		final MainActivity activity = this.activity;
		// Resource id of a format string that takes one argument, the formatted duration.
		final int formatRes = 2131558536;
		final long[] startTime = this.startTime;
		// A negative span is clamped to zero: start 90000 and end 60000 give 0, not a negative
		// time.
		durationText.setText(activity.getString(formatRes, new Object[] { MainActivity.formatMinutesSeconds(Math.max(0L, this.endTime[0] - startTime[0])) }));
	}
}
