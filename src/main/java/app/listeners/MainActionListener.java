/*
 * Dispatches clicks on the main screen by an action id fixed at construction, so one class serves
 * many buttons, switches and checkboxes. Most actions work on MainActivity directly. Toggles are
 * persisted as booleans in the screen_recording_app preferences, and missing camera, audio or
 * overlay permissions are requested instead of enabling a feature. While the activity reports
 * busy, the ScreenRecordingService is told of a change through an intent action. Other ids open
 * dialogs or activities, clear stored region or mask settings, or call the billing manager, and
 * any unlisted id starts a purchase.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import app.billing.IapManager;
import app.util.ToastHelper;
import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class MainActionListener implements View.OnClickListener {

    /**
     * Ids 0 to 28 have their own cases; every other value reaches the default purchase call.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainActionListener(MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (actionId) {
            case 0: {
                String warningText = mainActivity.getString(2131559014);
                String instructionsText = mainActivity.getString(2131559013);
                // The dialog message is the two strings joined by one space.
                String message =
                        warningText
                                + " "
                                + instructionsText;
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(mainActivity, 2131623936)
                                .setTitle(mainActivity.getString(2131558602))
                                .setMessage(message)
                                .setPositiveButton(
                                        mainActivity.getString(2131558443),
                                        new MainDialogClickListener(
                                                mainActivity, 1));
                // The "power" service is the PowerManager, and a null manager takes the not-exempt
                // branch. If the app is already exempt from battery optimizations, the neutral
                // button uses dialog action 4 and the negative one only dismisses. Otherwise the
                // negative button uses action 2 and the neutral one uses action 3, and the same
                // label moves between the two slots.
                PowerManager powerManager =
                        (PowerManager)
                                mainActivity.getSystemService("power");
                if (powerManager != null
                        && powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName())) {
                    builder.setNeutralButton(
                            mainActivity.getString(2131558451),
                            new MainDialogClickListener(
                                    mainActivity, 4));
                    builder.setNegativeButton(mainActivity.getString(2131558441), null);
                } else {
                    builder.setNegativeButton(
                            mainActivity.getString(2131558451),
                            new MainDialogClickListener(
                                    mainActivity, 2));
                    builder.setNeutralButton(
                            mainActivity.getString(2131558436),
                            new MainDialogClickListener(
                                    mainActivity, 3));
                }
                builder.show();
                return;
            }
            case 1: {
                mainActivity.openHelp();
                return;
            }
            case 2: {
                mainActivity.detailTextHidden = true;
                mainActivity.updateIntroViews();
                return;
            }
            case 3: {
                // Seeks backward here and forward in the next case by the same 10000 step.
                mainActivity.seekBy(-10000);
                return;
            }
            case 4: {
                mainActivity.seekBy(10000);
                return;
            }
            case 5:
                // Turning the switch on without overlay permission is undone at once and
                // permission is requested with code 1. The preference is not written in that
                // branch, so it keeps its previous value.
                if (mainActivity.floatingSwitch.isChecked()
                        && !Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.floatingSwitch.setChecked(false);
                    mainActivity.requestOverlayPermission(1);
                    mainActivity.updateFloatingControls();
                    return;
                }
                mainActivity
                        .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("pref_floating_on", mainActivity.floatingSwitch.isChecked())
                        .apply();
                // While busy, the new visibility reaches the service through SET_FLOATIE_VISIBLE
                // with the show_overlay extra.
                if (mainActivity.busy) {
                    Intent intent = new Intent(mainActivity, ScreenRecordingService.class);
                    intent.setAction("de.zallarex.screen.recording.app.SET_FLOATIE_VISIBLE");
                    intent.putExtra(
                            "show_overlay",
                            mainActivity.floatingSwitch.isChecked());
                    mainActivity.startService(intent);
                }
                mainActivity.updateFloatingControls();
                return;
            case 6: {
                // Same guard as the floating switch, but it requests with code 2 and does not
                // refresh the controls when permission is missing.
                if (mainActivity.floatieAlwaysSwitch.isChecked()
                        && !Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.floatieAlwaysSwitch.setChecked(false);
                    mainActivity.requestOverlayPermission(2);
                } else {
                    mainActivity
                            .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(
                                    "pref_floatie_always_on",
                                    mainActivity.floatieAlwaysSwitch.isChecked())
                            .apply();
                    // The preference is written before startIfEnabled runs. apply updates the
                    // in-memory preferences at once, even though the disk write is asynchronous.
                    // Disabling stops the idle service directly.
                    if (mainActivity.floatieAlwaysSwitch.isChecked()) {
                        IdleFloatieService.startIfEnabled(mainActivity);
                        Toast.makeText(
                                        mainActivity,
                                        mainActivity.getString(2131559062),
                                        Toast.LENGTH_LONG)
                                .show();
                    } else {
                        mainActivity.stopService(
                                new Intent(mainActivity, IdleFloatieService.class));
                    }
                    mainActivity.refreshScreenshots();
                }
                return;
            }
            // Cases 7 to 9 each toggle one panel together with its icon.
            case 7:
                MainActivity.toggleExpandable(mainActivity.codecPanel, mainActivity.tipIcon);
                return;
            case 8:
                MainActivity.toggleExpandable(
                        mainActivity.footerPanel, mainActivity.upsellIcon);
                return;
            case 9:
                MainActivity.toggleExpandable(
                        mainActivity.recordingsList, mainActivity.footerIcon);
                return;
            case 10: {
                // One button both starts and stops: while busy it sends STOP to the service,
                // otherwise it calls requestRecordingPermissions.
                if (mainActivity.busy) {
                    mainActivity.sendServiceAction("de.zallarex.screen.recording.app.STOP");
                    return;
                }
                mainActivity.requestRecordingPermissions();
                return;
            }
            case 11: {
                mainActivity.requestOverlayPermission(1);
                return;
            }
            case 12: {
                // Camera permission is checked before overlay permission, so with both missing
                // only the camera request is made on this click. Either missing permission
                // unchecks the switch and leaves pref_facecam_on unchanged.
                if (mainActivity.facecamSwitch.isChecked()
                        && mainActivity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    mainActivity.facecamSwitch.setChecked(false);
                    mainActivity.requestCameraPermission();
                } else if (mainActivity.facecamSwitch.isChecked()
                        && !Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.facecamSwitch.setChecked(false);
                    mainActivity.requestOverlayPermission(0);
                } else {
                    mainActivity
                            .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("pref_facecam_on", mainActivity.facecamSwitch.isChecked())
                            .apply();
                    if (mainActivity.facecamSwitch.isChecked()) {
                        // The analytics event is logged only when enabling.
                        RecordingUtils.logEventWithoutParams("facecam_enabled");
                    }
                    // While busy, the running service is told the new facecam visibility through
                    // SET_FACECAM_VISIBLE.
                    if (mainActivity.busy) {
                        Intent intent = new Intent(mainActivity, ScreenRecordingService.class);
                        intent.setAction("de.zallarex.screen.recording.app.SET_FACECAM_VISIBLE");
                        intent.putExtra(
                                "facecam_visible",
                                mainActivity.facecamSwitch.isChecked());
                        mainActivity.startService(intent);
                    }
                    mainActivity.updateFacecamState();
                }
                return;
            }
            case 13: {
                mainActivity.requestCameraPermission();
                return;
            }
            case 14: {
                mainActivity.setFacecamUseFront(true);
                return;
            }
            case 15: {
                mainActivity.setFacecamUseFront(false);
                return;
            }
            case 16: {
                // The dual camera choice is saved without any permission check.
                mainActivity
                        .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("pref_facecam_dual", mainActivity.dualCamSwitch.isChecked())
                        .apply();
                if (mainActivity.dualCamSwitch.isChecked()) {
                    // The event carries concurrentCameraSupported converted with String.valueOf.
                    RecordingUtils.logEventWithParam(
                            "dualcam_enabled", "supported", String.valueOf(mainActivity.concurrentCameraSupported));
                }
                mainActivity.updateRecordingControls();
                // While busy, the new layout is sent through sendFacecamLayout after the controls
                // are updated.
                if (mainActivity.busy) {
                    mainActivity.sendFacecamLayout();
                }
                return;
            }
            case 17: {
                // The region picker is started for a result with request code 3010.
                mainActivity.startActivityForResult(
                        new Intent(mainActivity, RegionSelectionActivity.class), 3010);
                return;
            }
            case 18: {
                // The mic options panel follows the checkbox.
                if (mainActivity.micOptionsPanel != null) {
                    mainActivity.micOptionsPanel.setVisibility(
                            mainActivity.micCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                }
                // When the box is checked without RECORD_AUDIO, pref_mic_on is not written.
                // Instead the asked-once flag and pendingMicPref are set, and permission is
                // requested with code 3002. Unchecking, or an existing grant, writes pref_mic_on
                // directly.
                if (mainActivity.micCheckBox.isChecked()
                        && mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    ToastHelper.putPreference(mainActivity, "screen_recording_app", 0, "pref_mic_perm_asked_once", true);
                    mainActivity.pendingMicPref = true;
                    mainActivity.requestPermissions(
                            new String[] { "android.permission.RECORD_AUDIO" }, 3002);
                } else {
                    mainActivity
                            .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("pref_mic_on", mainActivity.micCheckBox.isChecked())
                            .apply();
                }
                // The settings summary is refreshed in both branches.
                mainActivity.refreshSettingsSummary();
                return;
            }
            case 19: {
                // Below Android 13 system audio capture also needs the microphone permission
                int micPermissionNeeded = 1;
                if (mainActivity.sysAudioOptionsPanel != null) {
                    // The system audio panel follows its checkbox before any permission check.
                    mainActivity.sysAudioOptionsPanel.setVisibility(
                            mainActivity.systemAudioCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                }
                SharedPreferences sharedPreferences =
                        mainActivity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    micPermissionNeeded = 0;
                }
                if (mainActivity.systemAudioCheckBox.isChecked()
                        && micPermissionNeeded != 0
                        && mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    sharedPreferences.edit().putBoolean("pref_mic_perm_asked_once", true).apply();
                    // Mic and system audio share request code 3002 and the asked-once key; only
                    // the pending flag that is set differs.
                    mainActivity.pendingSysAudioPref = true;
                    mainActivity.requestPermissions(
                            new String[] { "android.permission.RECORD_AUDIO" }, 3002);
                } else {
                    sharedPreferences
                            .edit()
                            .putBoolean("pref_sys_audio_on", mainActivity.systemAudioCheckBox.isChecked())
                            .apply();
                }
                mainActivity.refreshSettingsSummary();
                return;
            }
            case 20:
                // The toast appears only when the mic checkbox is disabled; an enabled one gets no
                // response here.
                if (!mainActivity.micCheckBox.isEnabled()) {
                    Toast.makeText(mainActivity, 2131559021, Toast.LENGTH_SHORT).show();
                }
                return;
            case 21: {
                mainActivity.getClass();
                // A dialog whose OK button only dismisses it.
                new AlertDialog.Builder(mainActivity, 2131623936)
                        .setTitle(2131558714)
                        .setMessage(2131558713)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }
            case 22: {
                mainActivity.showTouchesDialog(true);
                return;
            }
            case 23: {
                // The five region keys are removed rather than reset to values, so no stored
                // region remains after this.
                mainActivity
                        .getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                        .edit()
                        .remove("pref_region_left")
                        .remove("pref_region_top")
                        .remove("pref_region_right")
                        .remove("pref_region_bottom")
                        .remove("pref_region_landscape")
                        .apply();
                mainActivity.updateRegionSummary();
                Toast.makeText(
                                mainActivity,
                                2131559097,
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            case 24: {
                mainActivity.getClass();
                new AlertDialog.Builder(mainActivity, 2131623936)
                        .setTitle(2131558835)
                        .setMessage(2131558836)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }
            case 25: {
                mainActivity.getClass();
                // Privacy masks are edited in a separate activity, started with request code 3011.
                mainActivity.startActivityForResult(
                        new Intent(mainActivity, PrivacyMasksActivity.class), 3011);
                return;
            }
            case 26: {
                SharedPreferences sharedPreferences =
                        mainActivity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                // savePrivacyMasks is called with null for both the false and the true variant.
                // The summary is then refreshed, and while busy the service is sent REFRESH_MASKS.
                RecordingUtils.savePrivacyMasks(sharedPreferences, false, null);
                RecordingUtils.savePrivacyMasks(sharedPreferences, true, null);
                mainActivity.updateMasksSummary();
                if (mainActivity.busy) {
                    Intent intent =
                            new Intent(mainActivity, ScreenRecordingService.class);
                    intent.setAction("de.zallarex.screen.recording.app.REFRESH_MASKS");
                    mainActivity.startService(intent);
                }
                Toast.makeText(
                                mainActivity,
                                2131559083,
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            case 27: {
                IapManager iapManager = (IapManager) mainActivity.adBundle.iapManager;
                // alreadyOwned is set before the readiness check, so it is set on both paths. When
                // billing is not ready, the connection is started and a message runnable is posted
                // to the UI thread instead of querying purchases on this click.
                iapManager.alreadyOwned = true;
                if (!iapManager.isReady()) {
                    iapManager.startConnection();
                    iapManager.activity.runOnUiThread(
                            new ScrollRunnable(iapManager.activity, 2131559180, 2));
                    return;
                }
                iapManager.queryPurchases();
                return;
            }
            case 28: {
                IapManager iapManager = (IapManager) mainActivity.adBundle.iapManager;
                iapManager.getClass();
                Toast.makeText(
                                mainActivity,
                                mainActivity.getString(2131558538),
                                Toast.LENGTH_LONG)
                        .show();
                return;
            }
            default: {
                // Every id without its own case, including negative ones, starts a purchase
                // through the ad bundle.
                mainActivity.adBundle.startPurchase();
            }
        }
    }
}
