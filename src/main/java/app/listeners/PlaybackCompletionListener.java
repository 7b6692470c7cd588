/*
 * When the media player finishes, resets the play button label and refreshes the playback progress
 * display on the activity.
 */
package app.listeners;

import android.media.MediaPlayer;

import de.zallarex.screen.recording.app.MainActivity;

// Updates the playback state after playback finishes.
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;
    public PlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        mainActivity.setPlayButtonText(2131558471);
        MainActivity.updatePlaybackProgress(mainActivity);
    }
}
