/*
 * Forwards a popup menu choice to a spinner, treating the menu item id as the spinner position,
 * and then makes the activity react to the settings change.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import de.zallarex.screen.recording.app.MainActivity;

public final class SpinnerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final Spinner spinner;

    public SpinnerMenuListener(MainActivity activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        MainActivity activity = this.activity;
        // Menu item ids must equal spinner positions for this to select the right entry.
        int position = item.getItemId();
        AdapterView<?> spinner = this.spinner;

        if (position != spinner.getSelectedItemPosition()) {
            spinner.setSelection(position);
            // The spinner's own listener is called directly with a null view so its selection
            // handling runs now; code in that listener must accept a null view.
            android.widget.AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            if (listener != null) {
                listener.onItemSelected(spinner, null, position,
                        spinner.getItemIdAtPosition(position));
            }
        }
        // Runs even when the chosen position was already selected.
        activity.onSettingsChanged(); activity.refreshSettingsSummary();
        // Position 1 of the save location spinner also triggers its extra handling, including on
        // reselection.
        if (spinner == activity.saveLocationSpinner && position == 1) activity.onSaveLocationOptionSelected();
        return true;
    }
}
