/*
 * Handles MediaPlayer playback errors on the TV screen by showing a short toast from a string
 * resource and hiding the activity's overlay.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.widget.Toast;

import de.zallarex.screen.recording.app.TvActivity;

public final class PlaybackErrorListener
implements MediaPlayer.OnErrorListener {
    public final TvActivity activity;

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        TvActivity tvActivity = this.activity;
        Toast.makeText(tvActivity, tvActivity.getString(2131559165), Toast.LENGTH_SHORT).show();
        this.activity.hideOverlay();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }

    public PlaybackErrorListener(TvActivity tvActivity) {
        this.activity = tvActivity;
    }
}
