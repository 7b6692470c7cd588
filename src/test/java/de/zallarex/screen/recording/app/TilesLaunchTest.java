/*
 * Checks the quick-settings tiles, the launcher shortcuts and TileLaunchActivity, the screen that
 * turns a tap into a recording. The tap helper acts as the quick-settings host, binding the tile
 * service and catching the pending intent it asks the host to start. That intent is then launched,
 * and each test plays out the capture consent result and reads the START intent sent to
 * ScreenRecordingService. The screen is fixed at 411x891 dp at xxhdpi, which is 1233x2673 pixels
 * at three pixels per dp, so the expected capture sizes can be written as constants.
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
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** One-tap recording from the quick-settings tile through TileLaunchActivity; the screenshot tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TilesLaunchTest {

    @After
    public void noRecording() {
        // The recording flag is static and some tests set it to true, so it is cleared after each
        // test.
        ScreenRecordingService.recordingActive = false;
    }

    /** Plays the quick-settings host: binds the tile service, taps it and returns the activity it starts. */
    private static Intent tapTile(Class<? extends TileService> type) {
        // A one-slot array holds the caught pending intent, because the proxy's lambda can only
        // write through an effectively final holder.
        PendingIntent[] started = new PendingIntent[1];
        // A dynamic proxy stands in for the host side of IQSService; it records startActivity and
        // answers any other call with false or null, which the tile ignores.
        IQSService host = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    // The second argument of startActivity is the pending intent the tile wants
                    // started.
                    if (method.getName().equals("startActivity")) started[0] = (PendingIntent) args[1];
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Binder hostBinder = new Binder();
        // Attaching the proxy to a local binder lets the tile's interface lookup on that binder
        // hand back the proxy itself, with no real IPC.
        hostBinder.attachInterface(host, IQSService.class.getName());
        TileService tile = Robolectric.buildService(type).create().get();
        Intent bind = new Intent();
        // The bind intent carries the host binder and a token under the extra names that
        // TileService.onBind reads.
        bind.putExtra("service", hostBinder);
        bind.putExtra("token", new Binder());
        tile.onBind(bind);
        // onClick only works after onBind, since that is when the tile learns its host.
        tile.onClick();
        assertNotNull("the tile starts an activity", started[0]);
        // The saved intent of the pending intent is the activity the tile asked to open.
        return shadowOf(started[0]).getSavedIntent();
    }

    /** Taps the recording tile and opens the activity it names, up to the consent prompt. */
    private static ActivityController<TileLaunchActivity> launchFromTile() {
        Intent intent = tapTile(RecordingTileService.class);
        assertEquals(TileLaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tile", intent.getStringExtra("source"));
        // setup runs the activity through create, start and resume, which is when it asks for
        // capture consent.
        return Robolectric.buildActivity(TileLaunchActivity.class, intent).setup();
    }

    private static ShadowActivity.IntentForResult consentRequest(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("capture consent is asked", request);
        // 4321 is the request code the test expects the consent prompt to carry.
        assertEquals(4321, request.requestCode);
        return request;
    }

    @Test
    public void tileConsentStartsRecordingWithSavedSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each preference here is expected to come back as one extra of the START intent below;
        // pref_bitrate_idx -1 is expected to give 3,000,000 unless the device encoder's maximum is
        // lower.
        app.getSharedPreferences("screen_recording_app", 0).edit()
                .putInt("pref_quality_idx", 2).putInt("pref_fps_idx", 1).putInt("pref_bitrate_idx", -1)
                .putBoolean("pref_mic_on", true).putInt("pref_countdown_idx", 2)
                .putInt("pref_save_location_idx", 1).putString("pref_save_folder_uri", "content://docs/tree/primary%3AClips").apply();

        TileLaunchActivity activity = launchFromTile().get();
        ShadowActivity.IntentForResult request = consentRequest(activity);
        // The grant intent gets a marker action so the test can tell that this very intent is
        // passed on as result_data.
        Intent grant = new Intent("projection-grant");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, grant);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordingService.class.getName(), start.getComponent().getClassName());
        assertEquals("de.zallarex.screen.recording.app.START", start.getAction());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("result_code", 0));
        assertEquals("projection-grant", ((Intent) start.getParcelableExtra("result_data")).getAction());
        // Quality 2 caps the long side of the 1233x2673 screen at 854, portrait.
        assertEquals(394, start.getIntExtra("width", 0));
        assertEquals(854, start.getIntExtra("height", 0));
        // fps index 1 is expected to give 60 and countdown index 2 five seconds.
        assertEquals(60, start.getIntExtra("fps", 0));
        assertEquals(Math.min(3000000, MainActivity.maxEncoderBitrate()), start.getIntExtra("bitrate", 0));
        assertTrue(start.getBooleanExtra("record_mic", false));
        // Only the mic preference is set, yet system audio is expected on as well.
        assertTrue(start.getBooleanExtra("record_system_audio", false));
        assertEquals(5, start.getIntExtra("countdown_seconds", 0));
        assertEquals("content://docs/tree/primary%3AClips", start.getStringExtra("output_tree_uri"));
        // After a granted consent, the activity finishes itself.
        assertTrue(activity.isFinishing());
        // Back on the default folder, the next START names none.
        app.getSharedPreferences("screen_recording_app", 0).edit().putInt("pref_save_location_idx", 0).apply();
        activity = launchFromTile().get();
        shadowOf(activity).receiveResult(consentRequest(activity).intent, Activity.RESULT_OK, grant);
        // Only the folder index changes between the two launches, so this check isolates whether
        // the output_tree_uri extra is sent.
        assertFalse(shadowOf(app).getNextStartedService().hasExtra("output_tree_uri"));
    }

    @Test
    public void declinedConsentShowsRetryAndClose() {
        TileLaunchActivity activity = launchFromTile().get();
        // A declined consent must start no service and must keep the activity open on its retry
        // screen.
        shadowOf(activity).receiveResult(consentRequest(activity).intent, Activity.RESULT_CANCELED, null);
        assertNull("nothing is recorded", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.declined_retry_button).performClick();
        // Retry must ask for consent again with the same request code and remove the retry button
        // while it waits.
        ShadowActivity.IntentForResult retry = consentRequest(activity);
        assertNull("the retry screen is cleared", activity.findViewById(R.id.declined_retry_button));

        // Declining the second prompt brings the close button back, and close finishes the
        // activity.
        shadowOf(activity).receiveResult(retry.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.declined_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tileFollowsRecordingAndTapWhileRecordingJustCloses() {
        RecordingTileService tile = Robolectric.buildService(RecordingTileService.class).create().get();
        // onStartListening reads the static recording flag to set the tile state, so it is called
        // again after the flag changes.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        ScreenRecordingService.recordingActive = true;
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        TileLaunchActivity activity = launchFromTile().get();
        // While a recording runs, a tile tap only closes the launch screen and never asks for a
        // second consent.
        assertNull("no second consent prompt", shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenshotTileOpensScreenshotCapture() {
        Intent intent = tapTile(ScreenshotTileService.class);
        assertEquals(ScreenshotCaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tile", intent.getStringExtra("source"));
    }

    @Test
    public void launcherShortcutsAskForTheCaptureConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shortcuts file is found through the android.app.shortcuts meta-data on MainActivity,
        // the same way the launcher finds it.
        android.os.Bundle meta = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, MainActivity.class),
                android.content.pm.PackageManager.GET_META_DATA).metaData;
        android.content.res.XmlResourceParser xml = app.getResources().getXml(meta.getInt("android.app.shortcuts"));
        java.util.List<String> targets = new java.util.ArrayList<>();
        // Each intent tag names one shortcut target; its activity is launched with ACTION_VIEW and
        // must ask for capture consent straight away.
        for (int event = xml.getEventType(); event != xml.END_DOCUMENT; event = xml.next()) {
            if (event == xml.START_TAG && xml.getName().equals("intent")) {
                String target = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass");
                targets.add(target);
                Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class),
                        new Intent(Intent.ACTION_VIEW).setClassName(app, target)).setup().get();
                assertNotNull(target, shadowOf(activity).getNextStartedActivityForResult());
            }
        }
        // Exactly two shortcuts are expected, recording first and then screenshot.
        assertEquals(java.util.Arrays.asList(TileLaunchActivity.class.getName(), ScreenshotCaptureActivity.class.getName()), targets);
    }

    @Test
    public void captureSizeFollowsQualityAndOrientation() {
        // In each expected size the long side is the portrait height unless the orientation is
        // landscape: case {4, 1} expects 640x294. Quality 3 expects 1232x2672, one pixel under
        // each side of the 1233x2673 screen, and every expected value is even.
        int[][] cases = {
            // quality, orientation (1 landscape), width, height
            {0, 0, 886, 1920}, {1, 0, 590, 1280}, {3, 0, 1232, 2672}, {4, 1, 640, 294}, {5, 0, 196, 426},
        };
        Application app = RuntimeEnvironment.getApplication();
        for (int[] c : cases) {
            app.getSharedPreferences("screen_recording_app", 0).edit()
                    .putInt("pref_quality_idx", c[0]).putInt("pref_orientation_idx", c[1]).apply();
            TileLaunchActivity activity = launchFromTile().get();
            // An empty grant intent is enough here, since only the size extras are read.
            shadowOf(activity).receiveResult(consentRequest(activity).intent, Activity.RESULT_OK, new Intent());
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals("quality " + c[0], c[2], start.getIntExtra("width", 0));
            assertEquals("quality " + c[0], c[3], start.getIntExtra("height", 0));
        }
    }
}
