/*
 * Reacts when a dialog is cancelled rather than dismissed, taking one of two actions chosen by
 * mode.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import de.zallarex.screen.recording.app.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final KeyEvent.Callback target;
    public final int mode;

    public DialogCancelListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                // Mode 0 needs target to be a MainActivity, and any other mode needs a
                // CompoundButton; a mismatched target throws ClassCastException here.
                MainActivity activity = (MainActivity) target;
                activity.resetSaveLocationIfEmpty();
                return;
            }
            default: {
                CompoundButton button = (CompoundButton) target;
                button.setChecked(false);
            }
        }
    }

}
