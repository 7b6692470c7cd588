/*
 * Drives the idle floating bubble service under Robolectric. Each test starts the service from the
 * intent that IdleFloatieService.startIfEnabled queues, then inspects the root view, the window
 * manager's view list, the preferences it writes and the activities it starts. The recording flag
 * and the service instance are static, so the After method clears both between tests. Touches are
 * hand-built MotionEvents sent straight to the bubble's touch view, which lets each test script a
 * tap or a drag exactly.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The always-on idle bubble at the screen edge; a tap records. */
@RunWith(RobolectricTestRunner.class)
public class TilesBubbleTest {

    private Application app;

    @Before
    public void bubbleOn() {
        // Every test needs the overlay permission granted and the always-on preference set first,
        // because startIfEnabled starts nothing when the preference is off, as the last part of
        // noBubbleWhileRecordingOrWhenSwitchedOff shows.
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("screen_recording_app", 0).edit().putBoolean("pref_floatie_always_on", true).apply();
    }

    @After
    public void noRecording() {
        // Both fields are static and outlive the test, so a recording flag or bubble instance left
        // behind would change what the next test sees.
        ScreenRecordingService.recordingActive = false;
        IdleFloatieService.instance = null;
    }

    /** Starts the bubble the way the main-screen switch and the settings do. */
    private IdleFloatieService startBubble() {
        // Robolectric only records the start request, so the queued intent is taken back and used
        // to build and start the service by hand, with create before startCommand just as the
        // platform would call them.
        IdleFloatieService.startIfEnabled(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the bubble service is started", start);
        return Robolectric.buildService(IdleFloatieService.class, start).create().startCommand(0, 1).get();
    }

    private List<View> windows() {
        // The shadow window manager lists every view added to it, which is how a test sees whether
        // the bubble's root view is really on screen.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now and the meta state is 0; the event is recycled once the
        // view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bubbleShowsTakesOpacityAndTapRecords() {
        IdleFloatieService service = startBubble();
        assertTrue("the bubble is in the window manager", windows().contains(service.rootView));

        // A second start command with the set-opacity action and a 0.5 extra is expected to change
        // only the alpha of the view already shown.
        service.onStartCommand(new Intent(app, IdleFloatieService.class)
                .setAction("de.zallarex.screen.recording.app.IDLE_FLOATIE_SET_OPACITY").putExtra("extra_opacity", 0.5f), 0, 2);
        assertEquals(0.5f, service.rootView.getAlpha(), 0.001f);

        // Down and up at the same point, with no move between them, is the gesture the bubble
        // treats as a tap.
        touch(service.touchView, MotionEvent.ACTION_DOWN, 10, 300);
        touch(service.touchView, MotionEvent.ACTION_UP, 10, 300);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TileLaunchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("floatie", started.getStringExtra("source"));
    }

    @Test
    public void bubbleStaysOutOfTheRecordingAndComesBackAfter() throws Exception {
        IdleFloatieService bubble = startBubble();
        // The recording tests' own setup is borrowed here to run a real recording service next to
        // the bubble.
        ServiceRecordingTest host = new ServiceRecordingTest();
        host.setUp();
        try {
            org.robolectric.android.controller.ServiceController<ScreenRecordingService> recording =
                    host.start(ServiceRecordingTest.startIntent(app, 0));
            // While a recording runs, the bubble stays in the window manager but is hidden with
            // GONE.
            assertEquals(View.GONE, bubble.rootView.getVisibility());
            recording.destroy();
            // Destroying the recording and draining the main looper is what lets the bubble become
            // visible again.
            ServiceRecordingTest.idle();
            assertEquals(View.VISIBLE, bubble.rootView.getVisibility());
        } finally {
            // The finally block undoes the borrowed setup even when an assertion fails, so the
            // next test starts clean.
            host.tearDown();
        }
    }

    @Test
    public void panelButtonsOpenTheirScreensAndTheLastSwitchesTheBubbleOff() {
        IdleFloatieService service = startBubble();
        // The two arrays are paired by index: clicking buttons[i] must start the activity in
        // opens[i], checked in that order.
        int[] buttons = {R.id.idleActionRegion, R.id.idleActionWindow, R.id.idleActionToggle, R.id.idleActionSettings};
        Class<?>[] opens = {ScreenshotCaptureActivity.class, MainActivity.class, RegionSelectionActivity.class, PrivacyMasksActivity.class};
        for (int i = 0; i < 4; i++) {
            service.rootView.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The picker button is the one that switches the bubble off, so it both stops the service
        // and writes false to the always-on preference.
        service.rootView.findViewById(R.id.idleActionPicker).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(!app.getSharedPreferences("screen_recording_app", 0).getBoolean("pref_floatie_always_on", true));
    }

    @Test
    public void noBubbleWhileRecordingOrWhenSwitchedOff() {
        // With a recording already running, the service still starts but must build no view and
        // add no window.
        ScreenRecordingService.recordingActive = true;
        IdleFloatieService service = startBubble();
        assertNull(service.rootView);
        assertTrue(windows().isEmpty());

        app.getSharedPreferences("screen_recording_app", 0).edit().putBoolean("pref_floatie_always_on", false).apply();
        // Once the preference is false, no start request is queued at all.
        IdleFloatieService.startIfEnabled(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void draggedBubbleSnapsToNearerSide() {
        IdleFloatieService service = startBubble();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.rootView.getLayoutParams();
        // A positive x at first means the bubble starts docked on the right.
        assertTrue("docked right at first", params.x > 0);

        // The drag runs from x 300 to x 40, well into the left half, with a move past the tap
        // threshold.
        touch(service.touchView, MotionEvent.ACTION_DOWN, 300, 200);
        touch(service.touchView, MotionEvent.ACTION_MOVE, 200, 200);
        touch(service.touchView, MotionEvent.ACTION_MOVE, 40, 260);
        touch(service.touchView, MotionEvent.ACTION_UP, 40, 260);
        // Idling the main looper for 500 ms runs the work the bubble posts after the release,
        // which includes saving its side and height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        SharedPreferences prefs = app.getSharedPreferences("screen_recording_app", 0);
        assertEquals(1, prefs.getInt("pref_idle_floatie_side", 0));
        // The default of -1 makes the check fail if the height was never written.
        assertEquals(params.y, prefs.getInt("pref_idle_floatie_y", -1));
        assertEquals(0, params.x);
        assertEquals(service.baseWidth, params.width);
        // A drag that has moved must not also count as a tap.
        assertNull("a drag is no tap", shadowOf(app).getNextStartedActivity());
    }
}
