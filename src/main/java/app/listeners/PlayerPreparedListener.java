package app.listeners;

import android.media.MediaPlayer;
import android.os.Handler;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MainActivity activity;

    public PlayerPreparedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        MainActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        Runnable runnable = activity.previewProgressTicker;


        // The pending task is cancelled before the reset check, so an aborted prepare still clears
        // it.
        activity.cancelPendingTask();

        // nothing to do once a reset was requested
        if (activity.resetRequested) {
            return;
        }

        activity.seekTarget = 0;
        activity.seekPending = false;
        activity.playerPrepared = true;

        // With autoplay, playback starts at once; otherwise the player stays at the first frame.
        // The toggle state below follows the same flag.
        if (activity.autoplay) {
            mp.start();
        } else {
            try { mp.seekTo(0); } catch (Exception ignored) {}
        }

        activity.setPlayButtonText(activity.autoplay ? R.string.play_btn_pause : R.string.play_btn_play);

        // Remove before posting so only one previewProgressTicker is ever queued.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
}
