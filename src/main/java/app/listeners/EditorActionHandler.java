/*
 * Commits a TV rename from the keyboard. On the IME done action, or on an Enter key-down, it asks
 * the activity to rename the recording from the current input, hides the soft keyboard and
 * dismisses the dialog. It is built with the same RenameTarget as the dialog's positive button, so
 * both ways of confirming end in renameRecording.
 */
package app.listeners;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.effect.RenameTarget;
import de.zallarex.screen.recording.app.TvActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final TvActivity activity;
    public final AlertDialog dialog;
    public final EditText input;
    public final RenameTarget state;
    public final Uri uri;
    public final String[] values;

    public EditorActionHandler(TvActivity tvActivity, Uri uri, String[] values, EditText editText, RenameTarget renameTarget, AlertDialog alertDialog) {
        this.activity = tvActivity;
        this.uri = uri;
        this.values = values;
        this.input = editText;
        this.state = renameTarget;
        this.dialog = alertDialog;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        TvActivity tvActivity = this.activity;
        // Accept the IME "done" action or an Enter key press
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Other actions return false so the EditText handles them as usual; Enter key-up is
            // ignored so a single press renames only once.
            if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
        }
        tvActivity.renameRecording(this.uri, this.values, this.input, this.state);
        // The input method service can be absent, so hiding the keyboard is skipped when it is
        // null.
        InputMethodManager inputMethodManager = (InputMethodManager) tvActivity.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        this.dialog.dismiss();
        // Returning true marks the action as consumed.
        return true;
    }
}
