/*
 * Routes a click on a recording in the main screen by kind: 0 shows the media options, 1 opens the
 * editor with false as its flag, and any other kind pauses playback and opens the rename dialog.
 * Each branch passes values[0] as the current name. The rename path also hands the same array to a
 * MultiCallback.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;

import app.common.MultiCallback;
import de.zallarex.screen.recording.app.MainActivity;

public final class MainClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Uri uri;
    public final String[] values;

    public MainClickHandler(MainActivity activity, Uri uri, String[] values, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
        this.values = values;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        String[] strArr = this.values;
        Uri uri = this.uri;
        switch (this.kind) {
            case 0:
                mainActivity.showMediaOptions(uri, strArr[0]);
                return;
            case 1:
                mainActivity.openEditor(uri, strArr[0], false);
                return;
            default:
                mainActivity.pausePlayback();
                mainActivity.showRenameDialog(uri, strArr[0], new MultiCallback(mainActivity, 9, strArr));
                return;
        }
    }
}
