/*
 * Maps each settings switch to one preference, chosen by the action code given at construction.
 * Every branch writes the new checked state to the app's private preferences file, except that
 * enabling permanent delete first asks for confirmation. Some branches add side effects: the
 * floatie service is restarted, the facecam layout is resent while the activity is busy, and the
 * analytics switch also updates the analytics libraries.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AnalyticsTracker;
import app.util.ToastHelper;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which setting the toggle changes.
    public final int action;
    public final MainActivity activity;

    public SettingsCheckedListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (action) {
            case 0: {
                MainActivity activity = this.activity;
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_floatie_size_small", isChecked);
                // Restart the floatie so it picks up the new size.
                // Stop, then start, so the service is recreated. startIfEnabled starts it only
                // when the floatie is enabled.
                activity.stopService(new Intent(activity, IdleFloatieService.class));
                IdleFloatieService.startIfEnabled(activity);
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_facecam_mirror", isChecked);
                // The layout is pushed at once only while the activity is busy; otherwise only the
                // stored value changes.
                if (activity.busy) activity.sendFacecamLayout();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // Codes 2, 3, 4 and 6 only store the flag; nothing else reacts here.
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_start_vibrate", isChecked);
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_start_toast", isChecked);
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_shake_to_stop", isChecked);
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                // Turning the switch on writes nothing here, because the true value is written by
                // MainDialogClickListener code 6 from the dialog's Delete button. Turning it off
                // writes false at once.
                if (isChecked) {
                    new AlertDialog.Builder(activity, R.style.Theme_ScreenRecordingApp_Dialog_TV)
                            .setTitle(activity.getString(R.string.settings_delete_perm_confirm_title))
                            .setMessage(activity.getString(R.string.settings_delete_perm_confirm_body))
                            .setNegativeButton(activity.getString(R.string.dialog_cancel),
                                    new TvDialogClickListener(buttonView, 8))
                            .setPositiveButton(activity.getString(R.string.dialog_delete),
                                    new MainDialogClickListener(activity, 6))
                            .setOnCancelListener(new DialogCancelListener(buttonView, 1))
                            .show();
                } else {
                    ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_delete_permanently", false);
                }
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_share_one_app", isChecked);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                // The preference is written first, so the stored choice holds even if the calls
                // below throw.
                ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_analytics_enabled", isChecked);
                try {
                    // The analytics call runs only when analytics was enabled in RecordingUtils
                    // and its instance exists.
                    if (RecordingUtils.analyticsEnabled) {
                        FirebaseAnalytics analytics = RecordingUtils.analytics;
                        if (analytics != null) {
                            com.google.android.gms.internal.measurement.j0 measurement = analytics.a;
                            measurement.b(new com.google.android.gms.internal.measurement.n0_2(
                                    measurement, Boolean.valueOf(isChecked), 1));
                        }
                    }
                    // Any exception from either library is logged as a warning and swallowed;
                    // neither the switch nor the stored preference is reverted.
                    AnalyticsTracker.getInstance().setEnabled(isChecked);
                } catch (Exception e) {
                    Log.w("AppAnalytics", "setEnabled", e);
                }
                return;
            }
        }
    }
}
