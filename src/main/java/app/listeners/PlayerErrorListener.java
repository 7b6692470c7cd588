/*
 * Reacts to a media player error in four steps. It cancels the activity's pending task, updates
 * the play button and stops the preview progress ticker. Then, unless a reset was requested or the
 * player was already prepared, it schedules a TaskRunnable with the failed player one second
 * later.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.os.Handler;

import app.broadcast.TaskRunnable;
import de.zallarex.screen.recording.app.MainActivity;

// Handles playback errors and schedules a follow-up task with the failed player.
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public PlayerErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MainActivity mainActivity = this.activity;
        mainActivity.cancelPendingTask();
        mainActivity.setPlayButtonText(2131558463);
        Handler handler = mainActivity.mainHandler;
        handler.removeCallbacks(mainActivity.previewProgressTicker);
        if (!mainActivity.resetRequested && !mainActivity.playerPrepared) {
            handler.postDelayed(new TaskRunnable(this, 14, mediaPlayer), 1000L);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
