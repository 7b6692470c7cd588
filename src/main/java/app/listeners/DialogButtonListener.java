/*
 * Handles a dialog button click according to the action code given at construction. Action 0
 * dismisses the dialog and tries the battery optimisation screens; any other code dismisses it and
 * calls the activity's openDeveloperOptions().
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import app.util.ToastHelper;

/**
 * Button click handler for dialogs of {@link MainActivity}, dispatched on
 * {@link #action}: opens the battery optimisation settings, or dismisses the
 * dialog and lets the activity continue.
 */
public final class DialogButtonListener implements View.OnClickListener {
    /**
     * This is the only named action code; every other value takes the default branch.
     */
    static final int ACTION_BATTERY_SETTINGS = 0;

    public final int action;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogButtonListener(MainActivity a, AlertDialog d, int action) {
        this.action = action;
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        MainActivity a = activity;
        switch (action) {
            case ACTION_BATTERY_SETTINGS:
                dialog.dismiss();
                try {
                    // The per-app exemption request for this package is tried first; if starting
                    // it throws, control falls through to the general battery optimisation list.
                    a.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + a.getPackageName())));
                } catch (Exception e) {
                    try {
                        a.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (Exception e2) {
                        // When neither screen could be opened, a long toast reports the failure
                        // instead.
                        ToastHelper.show(a, R.string.battery_settings_open_failed, a, Toast.LENGTH_LONG);
                    }
                }
                break;
            // Any other action value continues through openDeveloperOptions().
            default:
                dialog.dismiss();
                a.openDeveloperOptions();
                break;
        }
    }
}
