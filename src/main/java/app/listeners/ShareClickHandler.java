/*
 * Handles two buttons on the recording summary, chosen by kind, and both pause playback first.
 * Kind 0 logs a share event and opens a list of five share options handled by a
 * ShareDialogListener. Any other kind opens the editor menu with the stored duration. The name is
 * read from names[0] at click time, so a rename written into that same array is seen here.
 */
package app.listeners;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

public final class ShareClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Uri uri;
    public final String[] names;
    public final long durationMs;

    public ShareClickHandler(MainActivity mainActivity, Uri uri, String[] names, long durationMs, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.uri = uri;
        this.names = names;
        this.durationMs = durationMs;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        String[] names = this.names;
        switch (kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Uri uri = this.uri;
                long durationMs = this.durationMs;
                mainActivity.pausePlayback();
                RecordingUtils.logEventWithoutParams("summary_share");
                // The dialog passes the tapped index to ShareDialogListener, so the order of these
                // five labels decides which index means which option.
                new AlertDialog.Builder(mainActivity, 2131623936).setTitle(2131558951).setItems(new CharSequence[]{mainActivity.getString(2131558810), mainActivity.getString(2131558807), mainActivity.getString(2131558809), mainActivity.getString(2131558808), mainActivity.getString(2131558806)}, new ShareDialogListener(mainActivity, uri, names[0], durationMs)).setNegativeButton(mainActivity.getString(2131558439), null).show();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Uri uri2 = this.uri;
                long editDurationMs = this.durationMs;
                mainActivity2.pausePlayback();
                // Playback is paused before the editor menu opens. names[0] supplies the current
                // name.
                mainActivity2.showEditorMenu(editDurationMs, uri2, names[0]);
                return;
        }
    }
}
