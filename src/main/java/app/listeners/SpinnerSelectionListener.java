/*
 * Saves each spinner choice into the screen_recording_app preferences, with the kind picking both
 * the key and how the position is stored. Orientation and save location store the raw position,
 * the latter also refreshing its label; countdown maps the position through COUNTDOWN_ORDER;
 * quality goes through qualityIndex. Any other kind is night mode, which recreates the activity
 * when the choice changes.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Reacts to a user picking a spinner option. A single listener covers the
 * orientation, countdown, save-location, quality, and night-mode spinners,
 * selected by kind. onNothingSelected does nothing.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public static final int KIND_ORIENTATION = 0;
    public static final int KIND_COUNTDOWN = 1;
    public static final int KIND_SAVE_LOCATION = 2;
    public static final int KIND_QUALITY = 3;

    public final int kind;
    public final MainActivity activity;

    public SpinnerSelectionListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = this.activity;
        switch (kind) {
            case KIND_ORIENTATION: {
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit().putInt("pref_orientation_idx", position).apply();
                break;
            }
            case KIND_COUNTDOWN: {
                // Only positions 0 to 3 are looked up in COUNTDOWN_ORDER; any other position
                // stores 0, which keeps an out-of-range position from indexing past the array.
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("pref_countdown_idx", (position >= 0 && position < 4)
                                ? MainActivity.COUNTDOWN_ORDER[position] : 0)
                        .apply();
                break;
            }
            case KIND_SAVE_LOCATION: {
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit().putInt("pref_save_location_idx", position).apply();
                activity.updateSaveLocationLabel();
                break;
            }
            case KIND_QUALITY: {
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit().putInt("pref_quality_idx", activity.qualityIndex(position)).apply();
                break;
            }
            default: { // night mode
                SharedPreferences prefs = activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                int currentMode = prefs.getInt("pref_night_mode", 0);
                // A stored mode outside 0 to 2 is read as 0, so a stored 5 with position 0
                // selected counts as unchanged and writes nothing.
                int savedMode = (currentMode < 0 || currentMode > 2) ? 0 : currentMode;
                if (position != savedMode) {
                    prefs.edit().putInt("pref_night_mode", (position >= 0 && position <= 2) ? position : 0).apply();
                    // Without the comparison, every selection callback, including one for the mode
                    // already saved, would recreate the activity.
                    activity.recreate();
                }
                break;
            }
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
}
