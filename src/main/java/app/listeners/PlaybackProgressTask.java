/*
 * Runnable with three jobs on the TV screen, chosen by kind. Kind 0 performs a single seek to the
 * activity's seek target. Kind 1 refreshes the playback time label every 500 ms. Any other kind
 * refreshes the recording timer and size estimate every 1000 ms. Kinds 1 and 2 repost themselves
 * on the activity's main handler, so they keep running until they are removed from it. Kind 0 sets
 * the seeking flag and SeekCompleteListener clears it; while it is set, kind 1 shows the seek
 * target instead of the player's position.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;

import de.zallarex.screen.recording.app.TvActivity;

import java.util.Locale;

public final class PlaybackProgressTask implements Runnable {
    public final int kind;
    public final TvActivity activity;

    public PlaybackProgressTask(TvActivity tvActivity, int i) {
        this.kind = i;
        this.activity = tvActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvActivity tvActivity0 = this.activity;
                MediaPlayer mediaPlayer = tvActivity0.player;
                if (mediaPlayer != null && tvActivity0.playerReady) {
                    try {
                        // Set before seekTo so the time label shows the target until the seek
                        // completes; exceptions from seeking are ignored.
                        tvActivity0.seeking = true;
                        mediaPlayer.seekTo(tvActivity0.seekTargetMs, MediaPlayer.SEEK_CLOSEST);
                    } catch (Exception unused) {
                    }
                }
                return;
            case 1:
                TvActivity tvActivity = this.activity;
                if (tvActivity.playbackTimeText != null && tvActivity.player != null && tvActivity.playerReady) {
                    try {
                        int duration = tvActivity.player.getDuration();
                        int position = tvActivity.seeking ? tvActivity.seekTargetMs : tvActivity.player.getCurrentPosition();
                        tvActivity.playbackTimeText.setText(TvActivity.formatTimeMs(position) + " / " + TvActivity.formatTimeMs(duration));
                    } catch (Exception unused) {
                    }
                }
                // Reposted even when nothing was shown, so the label starts updating as soon as
                // the player becomes ready.
                tvActivity.mainHandler.postDelayed(this, 500L);
                return;
            default:
                TvActivity tvActivity2 = this.activity;
                if (tvActivity2.recordingActive && !tvActivity2.paused) {
                    // Clamped at zero so the timer never shows a negative time.
                    long elapsed = Math.max(0L, SystemClock.elapsedRealtime() - tvActivity2.recordingStartTime);
                    tvActivity2.timeText.setText(TvActivity.formatDuration(elapsed));
                    int bitrate = tvActivity2.bitrate;
                    // The size hint is left unchanged when the bitrate is zero or negative.
                    if (bitrate > 0) {
                        // Example: a bitrate of 8,000,000 bit/s gives 1,000,000 bytes/s, so after
                        // 30,000 ms the estimate is 30,000,000 bytes, and the rate is 1,000,000 /
                        // 1024 / 1024 × 60 ≈ 57 MB/min.
                        double bytesPerSecond = bitrate / 8.0d;
                        tvActivity2.hintText.setText("~" + TvActivity.formatSize((long) ((bytesPerSecond * elapsed) / 1000.0d)) + "  ·  " + String.format(Locale.US, "%.0f MB/min", Double.valueOf(((bytesPerSecond / 1024.0d) / 1024.0d) * 60.0d)));
                        tvActivity2.hintText.setVisibility(View.VISIBLE);
                    }
                }
                tvActivity2.mainHandler.postDelayed(this, 1000L);
                return;
        }
    }
}
