/*
 * Forwards a click to one of four MainActivity facecam setters, passing the index fixed at
 * construction. Mode picks the setter, so each button gets its own instance.
 */
package app.listeners;

import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

public final class MainActionClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int index;
    public final int mode;

    /**
     * The listener keeps no state beyond these values, so the same click always makes the same
     * call.
     */
    public MainActionClickListener(MainActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Index meaning depends on mode; any mode above 2 goes to selectFacecamBackPosition, which
        // differs from setFacecamPosition used by mode 1.
        switch (mode) {
            case 0: {
                activity.selectFacecamSize(index);
                break;
            }
            case 1: {
                activity.setFacecamPosition(index);
                break;
            }
            case 2: {
                activity.selectFacecamBackSize(index);
                break;
            }
            default: {
                activity.selectFacecamBackPosition(index);
            }
        }
    }

}
