/*
 * Saves a spinner's selected position as an int under the given key in the "screen_recording_app"
 * private preferences each time the selection changes.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import de.zallarex.screen.recording.app.MainActivity;

public final class PreferenceSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final String key;

    public PreferenceSpinnerListener(MainActivity mainActivity, String key) {
        this.activity = mainActivity;
        this.key = key;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Stores the position and not the item itself, so reordering the spinner entries changes
        // what saved values mean; apply() writes in the background.
        this.activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putInt(this.key, position).apply();
    }

    /**
     * Leaves the stored value unchanged.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
