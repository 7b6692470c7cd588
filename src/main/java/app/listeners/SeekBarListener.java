/*
 * Lets the user scrub the preview MediaPlayer with a seek bar whose progress is read as
 * thousandths of the clip's duration. While dragging, only the time label changes; touch start
 * stops the progress ticker and pauses playback, noting in wasPlaying whether it was running;
 * touch end seeks, sets the activity's seekTarget and seekPending, and restarts playback and the
 * ticker only if it had been playing.
 */
package app.listeners;

import android.os.Handler;
import android.widget.SeekBar;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Listens to seek events on the preview seek bar: updates the current-time
 * label while dragging, pauses playback while tracking and remembers the
 * prior state, then seeks to the target and resumes if it was playing.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set on each touch start and read on the matching touch end, carrying the play state between
     * the two callbacks.
     */
    public boolean wasPlaying;
    public final MainActivity activity;

    public SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainActivity activity = this.activity;
        if (fromUser && activity.mediaPlayer != null) {
                try {
                    int durationMs = activity.mediaPlayer.getDuration();
                    if (durationMs > 0) {
                        // The product is computed in long to avoid int overflow; progress 500 on a
                        // 600000 ms clip gives 500 * 600000 / 1000 = 300000 ms.
                        int previewPos = (int)((long)progress * (long)durationMs / 1000L);
                        activity.currentTimeLabel.setText(MainActivity.formatMinutesSeconds(previewPos));
                    }
                } catch (Exception exception) {
                }
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MainActivity activity = this.activity;
        // The ticker is removed before pausing so that no queued tick runs during the drag.
        activity.mainHandler.removeCallbacks(activity.previewProgressTicker);
        this.wasPlaying = activity.mediaPlayer != null && activity.mediaPlayer.isPlaying();
        if (this.wasPlaying) {
                try {
                    activity.mediaPlayer.pause();
                } catch (Exception exception) {
                }
            }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MainActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        StatusTicker runnable = activity.previewProgressTicker;
        handler.removeCallbacks(activity.previewProgressTicker);
        if (activity.mediaPlayer == null) {
            return;
        }
        try {
            int dur = activity.mediaPlayer.getDuration();
            if (dur > 0) {
                // Same scaling as the label; the long cast on progress makes the whole product
                // long, so progress 1000 on a long clip does not overflow.
                int targetMs = (int) ((long) seekBar.getProgress() * dur / 1000);
                activity.seekTarget = targetMs;
                activity.seekPending = true;
                activity.mediaPlayer.seekTo(targetMs);
                activity.currentTimeLabel.setText(MainActivity.formatMinutesSeconds(targetMs));
            }
            if (this.wasPlaying) {
                activity.mediaPlayer.start();
                activity.setPlayButtonText(R.string.play_btn_pause);
                // The ticker restarts only when playback resumed, after a 200 ms delay; a player
                // that was paused keeps the ticker stopped.
                handler.postDelayed(runnable, 200L);
            }
        } catch (Exception exception) {
        }
    }
}
