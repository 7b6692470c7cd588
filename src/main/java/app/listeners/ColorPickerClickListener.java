/*
 * Handles a tap on one of three option buttons: it writes that button's value into a shared
 * one-element array and recolors the buttons so that only the tapped one uses the highlight color.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;

import de.zallarex.screen.recording.app.MainActivity;

// Stores the chosen option and highlights its button.
public final class ColorPickerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * A one-element array shared with the creator of this listener; slot 0 receives the chosen
     * value.
     */
    public final int[] selected;
    public final int[] values;
    public final int index;
    public final Button[] buttons;
    public ColorPickerClickListener(MainActivity activity, int[] selected, int[] values, int index, Button[] buttons) {
        this.activity = activity;
        this.selected = selected;
        this.values = values;
        this.index = index;
        this.buttons = buttons;
    }

    @Override
    public final void onClick(View view) {
        this.selected[0] = this.values[this.index];
        // The loop covers exactly three buttons, so buttons needs at least three entries and
        // values needs an entry at index.
        for (int i = 0; i < 3; i++) {
            MainActivity mainActivity = this.activity;
            boolean selectedButton = i == this.index;
            Button button = this.buttons[i];
            button.setTextColor(mainActivity.getColor(selectedButton ? 2130968578 : 2130968597));
        }
    }
}
