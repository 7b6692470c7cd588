/*
 * Disables an AlertDialog's positive button when the dialog appears and attaches a
 * ButtonEnableWatcher, given that button, to the input. It has to run as the OnShowListener
 * because AlertDialog.getButton returns null until the dialog has been created or shown.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import de.zallarex.screen.recording.app.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;

    public DialogShowListener(MainActivity mainActivity, AlertDialog alertDialog, EditText editText) {
        this.dialog = alertDialog;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Without a positive button there is nothing to disable or watch.
        if (button == null) {
            return;
        }
        // The positive button stays disabled until the input text changes
        button.setEnabled(false);
        ButtonEnableWatcher watcher = new ButtonEnableWatcher(button);
        this.input.addTextChangedListener(watcher);
    }
}
