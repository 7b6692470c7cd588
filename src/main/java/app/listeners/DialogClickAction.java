/*
 * Dialog button listener whose work depends on kind. Kind 0 starts trimming the video at uri on a
 * new thread behind a progress dialog. Any other kind hands a rename to TvActivity. The generic
 * fields extra, first and second are cast to different types in each branch.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import app.effect.RenameTarget;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.TvActivity;

import java.io.Serializable;

public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final Object second;

    public final Uri uri;
    public final Serializable extra;
    public final Activity activity;
    public final Object first;
    public final int kind;

    public DialogClickAction(Activity activity, Uri uri, Serializable extra, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
        this.extra = extra;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MainActivity act = (MainActivity) activity;
                String name = (String) extra;
                // Start and end come as one-element arrays and are read at click time, so the
                // values current when the button is pressed are used.
                long[] startMs = (long[]) first;
                long[] endMs = (long[]) second;
                long start = startMs[0];
                long end = endMs[0];
                // Cleared before the thread starts, so this trim begins with no cancel request.
                act.trimCancelRequested = false;
                // Not cancelable, so back or an outside touch won't close it; its only button uses
                // MainDialogClickListener kind 15.
                AlertDialog busy = new AlertDialog.Builder(act, R.style.PopupDialogTheme)
                        .setMessage(act.getString(R.string.info_processing))
                        .setCancelable(false)
                        .setNegativeButton(act.getString(R.string.cancel), new MainDialogClickListener(act, 15))
                        .create();
                busy.show();

                // TrimVideoTask gets the busy dialog and runs on its own thread, off the UI
                // thread.
                new Thread(new TrimVideoTask(act, name, uri, start, end, busy)).start();
                break;
            default:
                TvActivity tv = (TvActivity) activity;
                tv.renameRecording(uri, (String[]) extra, (EditText) first, (RenameTarget) second);
                break;
        }
    }
}
