package app.listeners;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

public final class ShareClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Uri uri;
    public final String[] values;
    public final long mediaId;

    public ShareClickHandler(MainActivity mainActivity, Uri uri, String[] strArr, long j, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.uri = uri;
        this.values = strArr;
        this.mediaId = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        String[] strArr = this.values;
        switch (i) {
            case 0:
                MainActivity mainActivity = this.activity;
                Uri uri = this.uri;
                long j = this.mediaId;
                mainActivity.pausePlayback();
                RecordingUtils.logEventWithoutParams("summary_share");
                // Items are identified by their index in which, so their order must match what
                // ShareDialogListener expects.
                new AlertDialog.Builder(mainActivity, 2131623936).setTitle(2131558951).setItems(new CharSequence[]{mainActivity.getString(2131558810), mainActivity.getString(2131558807), mainActivity.getString(2131558809), mainActivity.getString(2131558808), mainActivity.getString(2131558806)}, new ShareDialogListener(mainActivity, uri, strArr[0], j)).setNegativeButton(mainActivity.getString(2131558439), null).show();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Uri uri2 = this.uri;
                long j2 = this.mediaId;
                mainActivity2.pausePlayback();
                // Playback is paused before the editor menu opens. values[0] supplies the current
                // name.
                mainActivity2.showEditorMenu(j2, uri2, strArr[0]);
                return;
        }
    }
}
