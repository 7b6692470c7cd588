/*
 * Handles actions on a recording by kind: 0 opens the media, 1 shows its info, 2 deletes it, and
 * any other kind restores it from the trash. Info and delete pause playback first, and delete also
 * logs an event. The restore path updates the MediaStore row directly and refreshes the list when
 * the update returns.
 */
package app.listeners;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.util.ToastHelper;
import de.zallarex.screen.recording.app.MainActivity;

public final class TrashRestoreClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Uri uri;

    public TrashRestoreClickHandler(MainActivity mainActivity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Uri uri = this.uri;
        switch (this.kind) {
            case 0:
                mainActivity.openMedia(uri);
                return;
            case 1:
                mainActivity.pausePlayback();
                mainActivity.showMediaInfo(uri);
                return;
            case 2:
                mainActivity.pausePlayback();
                mainActivity.deleteMedia(null, uri);
                RecordingUtils.logEventWithoutParams("summary_delete");
                return;
            default:
                // Restoring from the trash needs the MediaStore "is_trashed" column (API 30+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("is_trashed", Integer.valueOf(0));
                        // update returns the number of rows changed. Zero means nothing was
                        // restored and gives a long toast; the list is refreshed in both cases.
                        if (mainActivity.getContentResolver().update(uri, contentValues, null, null) > 0) {
                            Toast.makeText(mainActivity, mainActivity.getString(2131559104), Toast.LENGTH_SHORT).show();
                            mainActivity.refreshList();
                        } else {
                            Toast.makeText(mainActivity, mainActivity.getString(2131559040), Toast.LENGTH_LONG).show();
                            mainActivity.refreshList();
                        }
                    } catch (Exception unused) {
                        // Any exception shows an error toast and skips the refresh.
                        ToastHelper.show(mainActivity, 2131559039, mainActivity, Toast.LENGTH_LONG);
                    }
                }
                // Below API 30 this kind does nothing.
                return;
        }
    }
}
