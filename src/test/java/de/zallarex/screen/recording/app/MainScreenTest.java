package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The main screen: start, recording start, settings, intro and back (jobs 1, 3, 29, 30, 38). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startBindsViewsFromPrefs() {
        prefs.edit().putBoolean("intro_done", true).putInt("pref_quality_idx", 1).putInt("pref_fps_idx", 1)
                .putBoolean("pref_mic_on", true).putInt("pref_countdown_idx", 2).apply();
        MainActivity a = launch();
        assertEquals("720p", MainActivity.spinnerValueName(a.modeSpinner));
        assertEquals("60 fps", MainActivity.spinnerValueName(a.fpsSpinner));
        assertTrue(a.micCheckBox.isChecked());
        assertEquals(View.VISIBLE, a.advancedPanel.getVisibility());
        String summary = a.settingsSummaryText.getText().toString();
        assertTrue(summary, summary.startsWith("720p · 60 fps"));
        assertTrue(summary, summary.contains("5 s countdown"));
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        assertEquals(View.GONE, a.actionButton.getVisibility());
    }

    @Test
    public void recordAsksConsentThenStartsServiceWithSettings() {
        prefs.edit().putBoolean("intro_done", true).putInt("pref_fps_idx", 1).putInt("pref_bitrate_idx", 2)
                .putInt("pref_countdown_idx", 3).putInt("pref_max_duration_idx", 2).putBoolean("pref_mic_on", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launch();
        a.requestRecordingPermissions();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertNotNull("capture consent asked", consent);
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent("grant"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("de.zallarex.screen.recording.app.START", start.getAction());
        assertEquals(ScreenRecordingService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("result_code", 0));
        assertEquals("grant", ((Intent) start.getParcelableExtra("result_data")).getAction());
        assertEquals(60, start.getIntExtra("fps", 0));
        assertEquals(2000000, start.getIntExtra("bitrate", 0));
        assertEquals(10, start.getIntExtra("countdown_seconds", -1));
        assertEquals(900000L, start.getLongExtra("max_duration_ms", 0));
        assertTrue(start.getBooleanExtra("record_mic", false));
    }

    @Test
    public void declinedConsentStartsNothing() {
        prefs.edit().putBoolean("intro_done", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launch();
        a.requestRecordingPermissions();
        ShadowActivity shadow = shadowOf(a);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingPermissionsAreAskedBeforeConsent() {
        prefs.edit().putBoolean("intro_done", true).putBoolean("pref_mic_on", true).apply();
        MainActivity a = launch();
        a.requestRecordingPermissions();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_RECORD_PERMISSIONS, request.requestCode);
        // The only activity started is the system's permission request, not the consent.
        assertEquals(MainActivity.REQUEST_RECORD_PERMISSIONS, shadow.getNextStartedActivityForResult().requestCode);
        // Notifications refused: no consent, the recording does not start.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertTrue(a.notificationDenied);
        assertEquals(null, shadow.getNextStartedActivityForResult());
    }

    @Test
    public void settingsChangeIsSavedAndSummarised() {
        prefs.edit().putBoolean("intro_done", true).apply();
        MainActivity a = launch();
        a.showSettingsScreen();
        assertEquals(View.VISIBLE, a.findViewById(R.id.settingsPanel).getVisibility());
        ((Spinner) a.findViewById(R.id.countdownSpinner)).setSelection(3);
        a.modeSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("pref_countdown_idx", -1));
        assertEquals(3, prefs.getInt("pref_quality_idx", -1));
        a.handleBack();
        String summary = a.settingsSummaryText.getText().toString();
        assertTrue(summary, summary.startsWith("Native") && summary.contains("10 s countdown"));
    }

    @Test
    public void introAdvancesToDoneAndIsNotShownAgain() {
        MainActivity a = launch();
        assertTrue(a.isIntroActive);
        assertEquals(MainActivity.STEP_INTRO, a.currentStep);
        assertEquals(View.VISIBLE, a.firstPanelView.getVisibility());
        a.onIntroNext();
        assertEquals(MainActivity.STEP_OVERLAY, a.currentStep);
        a.onIntroNext();
        assertEquals(MainActivity.STEP_NOTIFICATIONS, a.currentStep);
        a.onIntroNext();
        assertEquals(MainActivity.STEP_DONE, a.currentStep);
        assertTrue(a.hasPendingIntro());
        a.onIntroNext();
        assertFalse(a.isIntroActive);
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        assertTrue(prefs.getBoolean("intro_done", false));
        assertFalse(launch().isIntroActive);
    }

    @Test
    public void introSkipsGrantedPermissionSteps() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launch();
        a.setStep(MainActivity.STEP_OVERLAY);
        a.onIntroNext();
        assertEquals(MainActivity.STEP_DONE, a.currentStep);
    }

    @Test
    public void ratingAskedOnceAfterFirstRecording() {
        prefs.edit().putBoolean("intro_done", true).putBoolean("first_recording_done", true).apply();
        MainActivity a = launch();
        a.maybeShowRatingDialog();
        assertEquals(MainActivity.STEP_DONE, a.currentStep);
        assertEquals(a.getString(R.string.main_rating_title), a.titleView.getText().toString());
        a.updateIntroPage(false);
        assertTrue(a.introShown);
        a.finishFeedback();
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        a.maybeShowRatingDialog();
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
    }

    @Test
    public void backClosesPanelThenLeaves() {
        prefs.edit().putBoolean("intro_done", true).apply();
        MainActivity a = launch();
        a.onMenuButtonClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuPanel).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.menuPanel).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void formatsAndParsing() {
        assertEquals("01:05", MainActivity.formatDuration(65000));
        assertEquals("1:01:01", MainActivity.formatDuration(3661000));
        assertEquals("1:05", MainActivity.formatMinutesSeconds(65000));
        assertEquals("1.5 MB", MainActivity.formatFileSize(1572864));
        assertEquals("512 B", MainActivity.formatFileSize(512));
        assertEquals(0, MainActivity.parseIntOrZero("x"));
        assertEquals(3, MainActivity.countdownSeconds(0));
        assertEquals(0, MainActivity.countdownSeconds(1));
        assertEquals(3, new int[]{MainActivity.QUALITY_ORDER[0]}[0]);
    }
}
