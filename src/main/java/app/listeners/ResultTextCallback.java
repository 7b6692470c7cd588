/*
 * Takes a new recording name and stores it both in values[0] and in the given TextView, so the
 * array shared with the click handler and the visible label stay in step. Every kind does the same
 * work, so kind does not change the outcome.
 */
package app.listeners;

import android.widget.TextView;

public final class ResultTextCallback implements RenameCallback {
    public final int kind;
    public final String[] values;
    public final TextView view;

    public ResultTextCallback(String[] values, TextView view, int kind) {
        this.kind = kind;
        this.values = values;
        this.view = view;
    }

    @Override // app.listeners.RenameCallback
    public final void onNameChanged(String str) {
        String[] strArr;
        switch (this.kind) {
            case 0:
                strArr = this.values;
                strArr[0] = str;
                this.view.setText(str);
                return;
            case 1:
                strArr = this.values;
                strArr[0] = str;
                this.view.setText(str);
                return;
            default:
                strArr = this.values;
                strArr[0] = str;
                this.view.setText(str);
                return;
        }
    }
}
