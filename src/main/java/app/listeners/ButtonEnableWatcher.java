/*
 * Toggles the button from every text change, enabling it only when the text has at least one
 * non-whitespace character.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the button only while the watched text has non-blank content.
 */
public final class ButtonEnableWatcher implements TextWatcher {
    public final Button button;

    public ButtonEnableWatcher(Button b) {
        this.button = b;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text of only spaces, e.g. "  ", trims to length 0 and disables the button.
        button.setEnabled(s != null && s.toString().trim().length() > 0);
    }
    @Override
    public void afterTextChanged(Editable s) { }
}
