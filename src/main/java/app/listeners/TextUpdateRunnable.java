/*
 * Sets a text on a TextView and makes the view visible, as a Runnable that can be posted to the UI
 * thread.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

public final class TextUpdateRunnable implements Runnable {
    public final TextView view;
    public final String text;
    public final int mode;

    @Override
    public final void run() {
        // Mode 0 and every other mode take the same steps, so mode doesn't change the result.
        switch (this.mode) {
            default: {
                TextView textView = this.view;
                // A null view is skipped, so the runnable does nothing rather than throwing.
                if (textView != null) {
                    textView.setText(this.text);
                    this.view.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 0:
        }
        TextView textView = this.view;
        if (textView != null) {
            textView.setText(this.text);
            this.view.setVisibility(View.VISIBLE);
        }
    }

    public TextUpdateRunnable(TextView textView, String text, int mode) {
        this.mode = mode;
        this.view = textView;
        this.text = text;
    }
}
