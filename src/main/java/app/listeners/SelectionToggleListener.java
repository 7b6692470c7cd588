/*
 * Lets one row's checkbox add its item to or remove it from MainActivity's selection, with the
 * activity's map as the only record of what is selected. The map is keyed by Uri with the display
 * name as the value, and the activity refreshes its selection UI after each change.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Toggles one item's membership in a selection map and mirrors it on the checkbox. Mode 0 uses
 * selectedScreenshots and updateScreenshotSelectionUi; any other mode uses selectedRecordings and
 * updateSelectionUi.
 */
public final class SelectionToggleListener
implements View.OnClickListener {
    public final CheckBox checkBox;
    public final MainActivity activity;
    public final Uri uri;
    public final String name;
    public final int mode;

    @Override
    public final void onClick(View ignoredView) {
        switch (this.mode) {
            default: {
                // Membership is tested by Uri key, so two rows with the same Uri share one
                // selection entry.
                boolean wasSelected = this.activity.selectedRecordings.containsKey(this.uri);
                boolean selected = !wasSelected;
                if (selected) {
                    this.activity.selectedRecordings.put(this.uri, this.name);
                } else {
                    this.activity.selectedRecordings.remove(this.uri);
                }
                // The checkbox is set from the new map state rather than toggled, so a box that
                // has drifted from the map is corrected on click.
                this.checkBox.setChecked(selected);
                this.activity.updateSelectionUi();
                return;
            }
            // Mode 0 falls out of the switch into the screenshot branch below.
            case 0: 
        }
        boolean wasSelected = this.activity.selectedScreenshots.containsKey(this.uri);
        boolean selected = !wasSelected;
        if (selected) {
            this.activity.selectedScreenshots.put(this.uri, this.name);
        } else {
            this.activity.selectedScreenshots.remove(this.uri);
        }
        this.checkBox.setChecked(selected);
        this.activity.updateScreenshotSelectionUi();
    }

    public SelectionToggleListener(MainActivity mainActivity, Uri uri, String name, CheckBox checkBox, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.uri = uri;
        this.name = name;
        this.checkBox = checkBox;
    }
}
