/*
 * Handles switch toggles for two screens, chosen by the action code. Codes 0 to 2 cast the
 * activity to WidgetConfigActivity, set one preview option and redraw the preview. Any other code
 * casts it to RegionSelectionActivity, saves pref_region_show_overlay and, if a recording is
 * active, sends SET_REGION_BORDER with the new value to ScreenRecordingService. An activity of the
 * wrong type for the code throws ClassCastException on toggle.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import de.zallarex.screen.recording.app.WidgetConfigActivity;

/**
 * Reacts to settings toggles: widget configuration options update the
 * widget preview; the region overlay toggle is saved to SharedPreferences
 * and sent to a running recording service.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;
    public final Activity activity;

    public SettingsCheckListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int selector = action;
        Activity settingsActivity = activity;
        switch (selector) {
            case 0x0:
                ((WidgetConfigActivity) settingsActivity).showLabel = isChecked;
                ((WidgetConfigActivity) settingsActivity).refreshPreview();
                break;
            // Changing dynamic color first re-syncs the dark-foreground switch and only then
            // redraws, so the preview reflects both values.
            case 0x1:
                ((WidgetConfigActivity) settingsActivity).dynamicColor = isChecked;
                ((WidgetConfigActivity) settingsActivity).syncDarkForegroundSwitch();
                ((WidgetConfigActivity) settingsActivity).refreshPreview();
                break;
            // A dark-foreground change counts as a user override only while ignoreSwitchEvents is
            // false, so changes made during a sync still update darkForeground but leave
            // darkForegroundOverridden unset.
            case 0x2:
                ((WidgetConfigActivity) settingsActivity).darkForeground = isChecked;
                // Only treat as user-driven when sync isn't ignoring events.
                if (!((WidgetConfigActivity) settingsActivity).ignoreSwitchEvents) {
                    ((WidgetConfigActivity) settingsActivity).darkForegroundOverridden = true;
                }
                ((WidgetConfigActivity) settingsActivity).refreshPreview();
                break;
            default:
                // The preference is written before the service is contacted, so the choice
                // persists even when no recording is active or startService fails.
                RegionSelectionActivity regionActivity = (RegionSelectionActivity) settingsActivity;
                regionActivity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("pref_region_show_overlay",
                                isChecked)
                        .apply();
                if (ScreenRecordingService.recordingActive) {
                    Intent svcIntent = new Intent(regionActivity, ScreenRecordingService.class);
                    svcIntent.setAction("de.zallarex.screen.recording.app.SET_REGION_BORDER");
                    svcIntent.putExtra("region_show_border", isChecked);
                    try {
                        regionActivity.startService(svcIntent);
                    } catch (Exception e) {
                        // The preference is already saved.
                    }
                }
                break;
        }
    }
}
