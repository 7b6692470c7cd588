/*
 * Drives MainActivity as a user would: each test seeds the app's shared preferences, may grant
 * permissions through Robolectric's application shadow, launches with a launcher intent, then
 * clicks views and idles the main looper. Recording states arrive as package-scoped ACTION_STATE
 * broadcasts, and the commands the screen sends are read from the started-service queue. Consent,
 * permission and settings screens are answered with receiveResult or onRequestPermissionsResult.
 * Results are checked in view texts and visibilities, stored preference values and the intents the
 * activity starts. The overlay permission and the static foreground flag are reset after each
 * test.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.listeners.RecordingUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The main screen, each job started by a click on its view: start, record, pause, settings, intro, rating, menu, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Prefix of the package's action names: ACTION_STATE, START, STOP, PAUSE and RESUME are built
     * from it.
     */
    static final String PKG = "de.zallarex.screen.recording.app.";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's preference file; values written here before launch are what the activity reads
        // when it binds its views.
        prefs = app.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        ShadowSettings.setCanDrawOverlays(false);
        // A static field outlives the activity, so it is cleared for the next test.
        MainActivity.isInForeground = false;
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and it receives the state broadcasts.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private MainActivity launchAfterIntro() {
        // Marks the intro done before launching, so the intro steps are skipped.
        prefs.edit().putBoolean("intro_done", true).apply();
        return launch();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendState(String state) {
        // Each state is sent with a 3-second countdown extra; setPackage keeps the broadcast
        // inside the app.
        app.sendBroadcast(new Intent(PKG + "ACTION_STATE").setPackage(app.getPackageName()).putExtra("state", state)
                .putExtra("countdown_seconds", 3));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a settings row's choices and picks one. */
    private static void pick(Activity a, int buttonId, int position) {
        click(a, buttonId);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly, as a choice in the popup would; position is the
        // item's index in the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(MainActivity a) {
        // Each call takes the returned intent off the shadow's queue, so repeated calls walk the
        // started activities in order.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startBindsViewsFromPrefs() {
        // Index 1 for quality and fps reads 720p and 60 fps, countdown index 2 is a 5 s countdown,
        // and mic on makes its options panel visible.
        prefs.edit().putInt("pref_quality_idx", 1).putInt("pref_fps_idx", 1)
                .putBoolean("pref_mic_on", true).putInt("pref_countdown_idx", 2).apply();
        MainActivity a = launchAfterIntro();
        assertEquals("720p", text(a, R.id.modeButton));
        assertEquals("60 fps", text(a, R.id.fpsButton));
        assertTrue(a.micCheckBox.isChecked());
        assertEquals(View.VISIBLE, a.micOptionsPanel.getVisibility());
        String summary = a.settingsSummaryText.getText().toString();
        assertTrue(summary, summary.startsWith("720p · 60 fps"));
        assertTrue(summary, summary.contains("5 s countdown"));
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        assertEquals(View.GONE, a.actionButton.getVisibility());
    }

    @Test
    public void recordButtonAsksConsentThenStartsServiceWithSettings() {
        // Stored indexes become service extras: fps 1 is 60, bitrate 2 is 2000000, countdown 3 is
        // 10 s, max duration 2 is 900000 ms, or 15 minutes.
        prefs.edit().putInt("pref_fps_idx", 1).putInt("pref_bitrate_idx", 2).putInt("pref_orientation_idx", 1)
                .putInt("pref_countdown_idx", 3).putInt("pref_max_duration_idx", 2).putBoolean("pref_mic_on", true)
                .putInt("pref_region_left", 10).putInt("pref_region_top", 20).putInt("pref_region_right", 111).putInt("pref_region_bottom", 220).apply();
        // One privacy mask, later counted by privacy_mask_count.
        RecordingUtils.savePrivacyMasks(prefs, false, new ArrayList<>(List.of(new Rect(1, 2, 30, 40))));
        // With both permissions granted the record click goes straight to the capture consent.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launchAfterIntro();
        click(a, R.id.recordButton);
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CAPTURE, consent.requestCode);
        // The consent result is passed on: the service gets its code and the data intent,
        // recognised by its grant action.
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent("grant"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PKG + "START", start.getAction());
        assertEquals(ScreenRecordingService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("result_code", 0));
        assertEquals("grant", ((Intent) start.getParcelableExtra("result_data")).getAction());
        assertEquals(60, start.getIntExtra("fps", 0));
        assertEquals(2000000, start.getIntExtra("bitrate", 0));
        assertEquals(10, start.getIntExtra("countdown_seconds", -1));
        assertEquals(900000L, start.getLongExtra("max_duration_ms", 0));
        assertTrue(start.getBooleanExtra("record_mic", false));
        // With a saved region the portrait screen wins over the landscape setting.
        assertTrue(start.getIntExtra("width", 0) < start.getIntExtra("height", 0));
        // The saved region is 101 pixels wide (111 - 10); the service is asked for a width of 100.
        assertEquals(100, start.getIntExtra("region_width", 0));
        assertEquals(1, start.getIntExtra("privacy_mask_count", 0));
    }

    @Test
    public void declinedConsentStartsNothing() {
        // Notifications are granted so the record click reaches the consent.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launchAfterIntro();
        click(a, R.id.recordButton);
        ShadowActivity shadow = shadowOf(a);
        // A cancelled consent with no data must start no service.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingPermissionsAreAskedBeforeConsent() {
        // The mic is on and nothing is granted, so the click asks for permissions first.
        prefs.edit().putBoolean("pref_mic_on", true).apply();
        MainActivity a = launchAfterIntro();
        click(a, R.id.recordButton);
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_RECORD_PERMISSIONS, request.requestCode);
        // The only activity started is the system's permission request, not the consent.
        assertEquals(MainActivity.REQUEST_RECORD_PERMISSIONS, shadow.getNextStartedActivityForResult().requestCode);
        // Notifications refused: no consent, the recording does not start.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        // Both answers are -1, PackageManager.PERMISSION_DENIED; afterwards nothing further is
        // queued.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void countdownStopsAndRecordingTicksPausesAndResumes() {
        MainActivity a = launchAfterIntro();
        // During the countdown the record button is disabled and the action button sends STOP.
        sendState("countdown");
        assertFalse(a.recordButton.isEnabled());
        click(a, R.id.actionButton);
        assertEquals("the countdown's button stops", PKG + "STOP", shadowOf(app).getNextStartedService().getAction());
        sendState("started");
        assertEquals(a.getString(R.string.stop), a.recordButton.getText().toString());
        // The ticker runs once a second: after 2.5 s its last run saw between 1.5 and 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        String elapsed = a.elapsedLabel.getText().toString();
        assertTrue(elapsed, elapsed.equals("00:01") || elapsed.equals("00:02"));
        click(a, R.id.actionButton);
        // While started, the action button pauses; once paused it reads main_resume and sends
        // RESUME.
        assertEquals(PKG + "PAUSE", shadowOf(app).getNextStartedService().getAction());
        sendState("paused");
        assertEquals(a.getString(R.string.main_resume), a.actionButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After two more seconds of looper time the label must still match the one read before the
        // pause.
        assertEquals("paused time does not tick", elapsed, a.elapsedLabel.getText().toString());
        click(a, R.id.actionButton);
        assertEquals(PKG + "RESUME", shadowOf(app).getNextStartedService().getAction());
        // The record button, reading stop while recording, sends STOP.
        click(a, R.id.recordButton);
        assertEquals(PKG + "STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void settingsRowsAndSwitchesAreSavedAndSummarised() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.settingsButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.settingsPanel).getVisibility());
        // Countdown item 3 is stored as index 3 (10 s in the summary); mode item 0, shown as
        // Native, is stored as quality index 3, so menu positions and stored indexes differ.
        pick(a, R.id.countdownButton, 3);
        pick(a, R.id.modeButton, 0);
        assertEquals("Native", text(a, R.id.modeButton));
        // Each click flips its switch: shake-to-stop goes from off to on, system audio from on to
        // off.
        click(a, R.id.shakeStopSwitch);
        click(a, R.id.systemAudioCheckBox);
        assertEquals(3, prefs.getInt("pref_countdown_idx", -1));
        assertEquals(3, prefs.getInt("pref_quality_idx", -1));
        assertTrue(prefs.getBoolean("pref_shake_to_stop", false));
        assertFalse(prefs.getBoolean("pref_sys_audio_on", true));
        click(a, R.id.audioInfoButton);
        assertEquals(a.getString(R.string.audio_info_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The floating controls need the overlay permission: the switch stays off and the system screen is opened.
        click(a, R.id.floatingSwitch);
        // Without the overlay permission the switch stays off and no preference is written.
        assertFalse(a.floatingSwitch.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertFalse(prefs.contains("pref_floating_on"));
        // A folder of one's own: a dialog first; its Cancel and a back-out keep the default (the row's button too), its OK opens the system's folder picker, whose answer is saved.
        pick(a, R.id.saveLocationButton, 1);
        // Index 1 is written as soon as the item is picked, before the dialog is answered; the
        // Cancel path then puts 0 back.
        assertEquals(1, prefs.getInt("pref_save_location_idx", -1));
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getInt("pref_save_location_idx", -1));
        assertEquals("Movies/Screen Recording App", text(a, R.id.saveLocationButton));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        pick(a, R.id.saveLocationButton, 1);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("pref_save_location_idx", -1));
        assertEquals("Movies/Screen Recording App", text(a, R.id.saveLocationButton));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        pick(a, R.id.saveLocationButton, 1);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://docs/tree/primary%3AClips")));
        // The tree uri is stored unchanged, while the location text shows the decoded tree id.
        assertEquals("content://docs/tree/primary%3AClips", prefs.getString("pref_save_folder_uri", null));
        assertEquals("primary:Clips", text(a, R.id.saveLocationText));
        // Back closes the settings panel; the summary then starts with Native and names no sound
        // and the 10 s countdown.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.settingsPanel).getVisibility());
        String summary = a.settingsSummaryText.getText().toString();
        assertTrue(summary, summary.startsWith("Native") && summary.contains("No sound") && summary.contains("10 s countdown"));
    }

    @Test
    public void darkModeRecreatesTheMainScreenNight() {
        // The controller is kept so the activity can be read from it again after the night-mode
        // pick.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.settingsButton);
        pick(controller.get(), R.id.nightModeButton, 2);
        // Item 2 is stored as pref_night_mode 2; the activity read back afterwards has the night
        // bit set in its uiMode.
        assertEquals(2, prefs.getInt("pref_night_mode", 0));
        MainActivity recreated = controller.get();
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                recreated.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void introButtonsWalkTheStepsAndMarkItDone() {
        MainActivity a = launch();
        // Without intro_done the launch starts at the intro step; close advances to the overlay
        // step and backView returns to the intro.
        assertEquals(MainActivity.STEP_INTRO, a.currentStep);
        click(a, R.id.closeButton);
        assertEquals(MainActivity.STEP_OVERLAY, a.currentStep);
        click(a, R.id.backView);
        assertEquals(MainActivity.STEP_INTRO, a.currentStep);
        click(a, R.id.closeButton);
        // Allow: the dim overlay explains, its tap opens the system screen; granted on return, the next step shows.
        click(a, R.id.primaryButton);
        click(a, R.id.dimOverlayView);
        Intent overlay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back cancelled and the step still advances, so it follows the
        // permission state, not the result code.
        shadowOf(a).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.STEP_NOTIFICATIONS, a.currentStep);
        click(a, R.id.primaryButton);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_NOTIFICATIONS, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A grant of 0, PackageManager.PERMISSION_GRANTED, moves to the done step.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(MainActivity.STEP_DONE, a.currentStep);
        // The step's texts fade out and come back new (TextFadeRunnable).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(a.getString(R.string.main_intro_done_title), a.titleView.getText().toString());
        assertEquals(a.getString(R.string.main_intro_done_detail), a.detailText.getText().toString());
        // After 300 ms the fade is over: the new texts are set and the title is fully opaque
        // again.
        assertEquals(1f, a.titleView.getAlpha(), 0f);
        click(a, R.id.primaryButton);
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        assertTrue(prefs.getBoolean("intro_done", false));
        // Primary on the done step hides the panel and stores intro_done; a fresh launch then
        // starts without the intro.
        assertFalse(launch().isIntroActive);
    }

    @Test
    public void introSkipsGrantedPermissionSteps() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With both permissions already granted, close skips the overlay and notification steps.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = launch();
        click(a, R.id.closeButton);
        assertEquals(MainActivity.STEP_DONE, a.currentStep);
    }

    @Test
    public void ratingAfterFirstRecordingOpensTheStoreOnce() {
        MainActivity a = launchAfterIntro();
        // The first completed state shows the rating prompt; primary moves to the store prompt,
        // and primary again opens the store page for this package.
        sendState("completed");
        assertEquals(a.getString(R.string.main_rating_title), a.titleView.getText().toString());
        click(a, R.id.primaryButton);
        assertEquals(a.getString(R.string.main_rating_store_title), a.titleView.getText().toString());
        click(a, R.id.primaryButton);
        Intent store = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + app.getPackageName()));
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
        // Once answered, the prompt stays hidden on a later completed state.
        sendState("completed");
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
    }

    @Test
    public void ratingRefusedAsksFeedbackAndMailsIt() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.menuButton);
        // Close on the rating prompt opens the feedback dialog; its positive button starts a
        // chooser around a SENDTO mail and marks the prompt as shown.
        click(a, R.id.menuRateButton);
        click(a, R.id.closeButton);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = nextStarted(a);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("feedback"));
        assertTrue(prefs.getBoolean("post_recording_rating_shown", false));
        assertEquals(View.GONE, a.firstPanelView.getVisibility());
    }

    @Test
    public void permissionHelpCardAsksForNotifications() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.menuButton);
        click(a, R.id.menuHelpButton);
        ShadowActivity.IntentForResult help = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PermissionHelpActivity.class.getName(), help.intent.getComponent().getClassName());
        // An OK result from the help screen leads on to the notification permission request.
        shadowOf(a).receiveResult(help.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.REQUEST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void menuLinksStartWhatTheyName() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.menuButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuPanel).getVisibility());
        // About shows a dialog holding the privacy view; privacy and website open web pages,
        // support and troubleshooting go through choosers, the latter carrying a diagnostics text.
        click(a, R.id.menuAboutButton);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.about_privacy));
        click(a, R.id.menuPrivacyButton);
        assertEquals("https://vendor.example/privacy", nextStarted(a).getDataString());
        click(a, R.id.menuSupportButton);
        Intent support = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(support.getDataString().startsWith("mailto:"));
        click(a, R.id.menuTroubleButton);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent diagnostics = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(diagnostics.getStringExtra(Intent.EXTRA_TEXT).contains("max encoder bitrate"));
        // The overlay permission: the system screen, and over it a banner whose tap returns to the app.
        click(a, R.id.menuOverlayButton);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // 600 ms of looper time lets the banner attach; clicking it removes it and sets the field
        // to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.topOverlayView.isAttachedToWindow());
        a.topOverlayView.performClick();
        assertNull(a.topOverlayView);
        click(a, R.id.menuWebsiteButton);
        assertEquals("https://vendor.example/", nextStarted(a).getDataString());
        // Opening the website also finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuAddsTilesAndWidgetsAndOpensWidgetSettings() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.menuButton);
        // Add tile is clicked with no check; the widget entry first reports that the launcher
        // cannot pin, then, once pinning is supported, pins exactly one widget.
        click(a, R.id.menuAddTileButton);
        AppWidgetManager widgets = AppWidgetManager.getInstance(a);
        click(a, R.id.menuWidgetButton);
        assertEquals("launcher cannot pin", a.getString(R.string.main_widget_manual), ShadowToast.getTextOfLatestToast());
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        click(a, R.id.menuWidgetButton);
        int[] pinned = widgets.getAppWidgetIds(new ComponentName(a, RecordWidgetProvider.class));
        assertEquals(1, pinned.length);
        click(a, R.id.menuWidgetSettingsButton);
        Intent config = nextStarted(a);
        assertEquals(WidgetConfigActivity.class.getName(), config.getComponent().getClassName());
        // The widget settings screen opens for the pinned widget's id.
        assertEquals(pinned[0], config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void backClosesPanelThenLeaves() {
        MainActivity a = launchAfterIntro();
        click(a, R.id.menuButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuPanel).getVisibility());
        // The first back closes the open menu panel without finishing; the second finishes the
        // activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.menuPanel).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
