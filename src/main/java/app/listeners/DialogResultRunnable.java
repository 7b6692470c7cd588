/*
 * Runs after an export to report its outcome: it dismisses the progress dialog if still shown,
 * then on a positive result shows a short success toast and hands the output uri and name to the
 * callback, otherwise a long failure toast. Mode 0 uses the speed-export messages and any other
 * mode the trim messages; the steps are otherwise the same.
 */
package app.listeners;

import android.app.AlertDialog;
import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

public final class DialogResultRunnable implements Runnable {
    public final int mode;
    public final AlertDialog dialog;
    public final int result;
    public final MainActivity activity;
    /**
     * Held as Object and cast to UriActionCallback when run.
     */
    public final Object callback;
    public final Uri uri;
    public final String name;

    public DialogResultRunnable(AlertDialog dialog, int result, MainActivity activity,
                         Object callback, Uri uri, String name, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.result = result;
        this.activity = activity;
        this.callback = callback;
        this.uri = uri;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                var cb = (UriActionCallback) callback;
                var dlg = dialog;
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (dlg.isShowing()) dlg.dismiss();
                int pos = result;
                var act = activity;
                // A result of 0 or below counts as failure, and then the uri and name are not
                // passed on.
                if (pos > 0) {
                    android.widget.Toast.makeText(act, R.string.toast_saved_music_shared, android.widget.Toast.LENGTH_SHORT).show();
                    cb.onUriSelected(uri, name);
                } else {
                    android.widget.Toast.makeText(act, R.string.toast_speed_export_failed, android.widget.Toast.LENGTH_LONG).show();
                }
            }
            default -> {
                var cb = (UriActionCallback) callback;
                var dlg = dialog;
                if (dlg.isShowing()) dlg.dismiss();
                int pos = result;
                var act = activity;
                // Same rule as mode 0: only a positive result reaches the callback.
                if (pos > 0) {
                    android.widget.Toast.makeText(act, R.string.toast_trimmed_shared, android.widget.Toast.LENGTH_SHORT).show();
                    cb.onUriSelected(uri, name);
                } else {
                    android.widget.Toast.makeText(act, R.string.toast_trim_failed, android.widget.Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
