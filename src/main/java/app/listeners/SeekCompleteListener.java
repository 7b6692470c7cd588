/*
 * Clears a seek-in-progress flag once MediaPlayer finishes a seek. Kind 0 clears MainActivity's
 * seekPending; any other kind clears TvActivity's seeking, which PlaybackProgressTask sets before
 * seeking and reads to decide which time to show. The activity must be of the type its kind
 * expects.
 */
package app.listeners;

import android.app.Activity;
import android.media.MediaPlayer;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.TvActivity;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final Activity activity;
    public final int kind;

    public SeekCompleteListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.activity).seekPending = false;
                return;
            default:
                ((TvActivity) this.activity).seeking = false;
                return;
        }
    }
}
