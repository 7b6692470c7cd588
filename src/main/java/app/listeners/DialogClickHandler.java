/*
 * Handles a click on a recording entry in one of three ways chosen by kind. Kind 0 opens the main
 * screen's rename dialog with a ResultTextCallback that writes the new name back into values[0]
 * and the TextView. Kind 1 dismisses the dialog held in target and reports the chosen media. Any
 * other kind builds and shows a rename dialog on the TV screen. The values array is handed on to
 * the callbacks created here, so a rename updates the same array the caller holds. The activity is
 * cast by kind, so kind must match the activity passed in.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.broadcast.TaskRunnable;
import app.effect.RenameTarget;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.TvActivity;

public final class DialogClickHandler implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Uri uri;
    /**
     * Holds a TextView for kinds 0 and 2 and a Dialog for kind 1; KeyEvent.Callback is a supertype
     * of both, so one field can carry either.
     */
    public final KeyEvent.Callback target;
    public final String[] values;

    public DialogClickHandler(Activity activity, Uri uri, String[] values, TextView textView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
        this.values = values;
        this.target = textView;
    }

    /**
     * Always sets kind 1, so target is the dialog that onClick dismisses before reporting the
     * chosen media.
     */
    public DialogClickHandler(MainActivity mainActivity, Dialog dialog, Uri uri, String[] values) {
        this.kind = 1;
        this.activity = mainActivity;
        this.target = dialog;
        this.uri = uri;
        this.values = values;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.activity).showRenameDialog(this.uri, this.values[0],
                        new ResultTextCallback(this.values, (TextView) this.target, 1));
                return;
            case 1:
                ((Dialog) this.target).dismiss();
                ((MainActivity) this.activity).onMediaChosen(this.uri, this.values[0]);
                return;
            default:
                TvActivity tvActivity = (TvActivity) this.activity;
                // The same RenameTarget is given to the positive button and to the editor action,
                // so confirming either way updates the same label.
                RenameTarget renameTarget = new RenameTarget(14, (TextView) this.target);
                String[] values = this.values;
                String name = TvActivity.editableName(values[0]);
                EditText editText = new EditText(tvActivity);
                editText.setText(name);
                // Selecting all lets typing replace the whole name in one step.
                editText.selectAll();
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // The vertical padding is half the horizontal padding; for example, if dpToPx(14)
                // returns 42, the field gets 42 px left and right and 21 px top and bottom.
                int padding = tvActivity.dpToPx(14);
                int halfPadding = padding / 2;
                editText.setPadding(padding, halfPadding, padding, halfPadding);
                AlertDialog dialog = new AlertDialog.Builder(tvActivity).setTitle(tvActivity.getString(2131558626))
                        .setView(editText)
                        .setPositiveButton(tvActivity.getString(2131558473),
                                new DialogClickAction(tvActivity, this.uri, values, editText, renameTarget, 1))
                        .setNegativeButton(tvActivity.getString(2131558439), null).create();
                // Attached after create() because the handler needs the finished dialog so it can
                // dismiss it on Enter or done.
                editText.setOnEditorActionListener(
                        new EditorActionHandler(tvActivity, this.uri, values, editText, renameTarget, dialog));
                dialog.show();
                // Posting defers the TaskRunnable until after show() has run and the field is
                // attached to the window.
                editText.post(new TaskRunnable(tvActivity, 22, editText));
                return;
        }
    }
}
