/*
 * Exercises the region picker: drags on its selector view, its save, reset, full-screen and border
 * buttons, and the preferences and service intents these produce. The static flag
 * ScreenRecordingService.recordingActive stands for a running recording; tests set it before the
 * actions whose service start they check, and stopService() clears it after each test. Saved edges
 * are screen coordinates, view-local edges plus the view's location on screen, stored together
 * with a landscape flag. A region is only read back when that flag matches the picker's
 * orientation.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The region picker, opened the way MainActivity opens it (request 3010). */
@RunWith(RobolectricTestRunner.class)
public class RegionSelectionTest {

    @After
    public void stopService() {
        // Cleared after every test, passed or failed, because several tests set it to true and a
        // stale value would make later tests expect or send service starts.
        ScreenRecordingService.recordingActive = false;
    }

    /**
     * The lifecycle is run up to visible so the selector view is measured; with no saved region
     * the selection covers the whole view.
     */
    private static RegionSelectionActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(RegionSelectionActivity.class,
                new Intent(context, RegionSelectionActivity.class)).setup().visible().get();
    }

    /**
     * Down, one move and up 10 ms apart, so the view sees a single jump; the points are
     * view-local.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Mode 0 is MODE_PRIVATE; this is the file the picker writes its region and border setting to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("screen_recording_app", 0);
    }

    @Test
    public void dragAndSaveStoresTheRegionOnScreenAndTellsTheRunningService() {
        RegionSelectionActivity activity = open();
        RegionSelectorView view = activity.selectorView;
        int width = view.getWidth();
        int height = view.getHeight();
        // With nothing saved the region starts as the whole view.
        assertEquals(new Rect(0, 0, width, height), view.getRegion());

        // The lower right corner is dragged to the middle, then the selection is moved right by 10.
        drag(view, width, height, width / 2, height / 2);
        // The second drag starts at a quarter point, inside the half-size selection and away from
        // its corners, so it moves it rather than resizing: left goes from 0 to 10 and right from
        // width/2 to width/2 + 10.
        drag(view, width / 4, height / 4, width / 4 + 10, height / 4);
        assertEquals(new Rect(10, 0, width / 2 + 10, height / 2), view.getRegion());
        // The info text shows the selection's size in px.
        assertTrue(activity.infoText.getText().toString().contains(" px"));

        // With a recording marked as running, saving also sends the region to the service.
        ScreenRecordingService.recordingActive = true;
        activity.findViewById(R.id.regionSaveButton).performClick();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        SharedPreferences prefs = prefs();
        // Each stored edge is the view-local edge plus the view's screen offset, e.g. a left of 10
        // at an x offset of 0 is stored as 10.
        assertEquals(location[0] + 10, prefs.getInt("pref_region_left", -1));
        assertEquals(location[1], prefs.getInt("pref_region_top", -1));
        assertEquals(location[0] + width / 2 + 10, prefs.getInt("pref_region_right", -1));
        assertEquals(location[1] + height / 2, prefs.getInt("pref_region_bottom", -1));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent carries the same screen edges as the preferences.
        assertEquals(location[1] + height / 2, shadow.getResultIntent().getIntExtra("extra_region_bottom", -1));
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordingService.class.getName(), service.getComponent().getClassName());
        assertEquals("de.zallarex.screen.recording.app.UPDATE_REGION", service.getAction());
    }

    @Test
    public void resetSelectsTheWholeViewAndFullScreenForgetsTheRegion() {
        // A saved portrait region gives the full-screen button keys to remove, so the checks below
        // show it removes them.
        prefs().edit().putInt("pref_region_left", 5).putInt("pref_region_top", 5).putInt("pref_region_right", 50)
                .putInt("pref_region_bottom", 50).putBoolean("pref_region_landscape", false).apply();
        RegionSelectionActivity activity = open();
        RegionSelectorView view = activity.selectorView;
        // Pulling the lower right corner to the center shrinks the selection, leaving reset
        // something to undo.
        drag(view, view.selection.right, view.selection.bottom, view.selection.centerX(), view.selection.centerY());
        assertFalse(new Rect(0, 0, view.getWidth(), view.getHeight()).equals(view.getRegion()));

        // Reset returns the selection to the whole view and keeps the picker open.
        activity.findViewById(R.id.regionResetButton).performClick();
        assertEquals(new Rect(0, 0, view.getWidth(), view.getHeight()), view.getRegion());
        assertFalse(activity.isFinishing());

        // Full forgets the region and its landscape flag, returns RESULT_OK and finishes;
        // recordingActive is not set in this test, and no service start is expected.
        activity.findViewById(R.id.regionFullButton).performClick();
        assertFalse(prefs().contains("pref_region_left"));
        assertFalse(prefs().contains("pref_region_landscape"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void borderSwitchIsSavedAndSentToTheRecording() {
        RegionSelectionActivity activity = open();
        Switch border = activity.findViewById(R.id.regionBorderSwitch);
        // With nothing stored the border switch starts checked.
        assertTrue(border.isChecked());

        ScreenRecordingService.recordingActive = true;
        // The click stores false under "pref_region_show_overlay" and, with a recording running,
        // sends SET_REGION_BORDER carrying the new value.
        border.performClick();
        assertFalse(prefs().getBoolean("pref_region_show_overlay", true));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("de.zallarex.screen.recording.app.SET_REGION_BORDER", service.getAction());
        assertFalse(service.getBooleanExtra("region_show_border", true));
    }

    @Test
    public void selectionKeepsItsMinimumSizeAndStaysInsideTheView() {
        RegionSelectionActivity activity = open();
        RegionSelectorView view = activity.selectorView;
        int width = view.getWidth();
        int height = view.getHeight();

        // Dragging the lower right corner past the upper left one stops at the minimum size.
        drag(view, width, height, -50, -50);
        // The corner stops minWidth by minHeight from the fixed upper left corner, and getRegion()
        // rounds to whole pixels; the info text then ends with the minimum-size hint.
        assertEquals(new Rect(0, 0, Math.round(view.minWidth), Math.round(view.minHeight)), view.getRegion());
        assertTrue(activity.infoText.getText().toString().endsWith(activity.getString(R.string.region_min_size_hint)));

        // Moving it far beyond the right and bottom edges leaves it at them.
        drag(view, view.minWidth / 2, view.minHeight / 2, width * 3f, height * 3f);
        // A move keeps the size and lands the selection flush with the right and bottom edges.
        assertEquals(new Rect(width - Math.round(view.minWidth), height - Math.round(view.minHeight), width, height),
                view.getRegion());

        // A region given partly outside the view is moved and cut to fit it.
        view.setRegion(new Rect(-40, 20, width + 40, 21));
        // Left is raised from -40 to 0, right is cut from width + 40 to width, and the height of 1
        // grows to minHeight below top 20, e.g. with minHeight 48 the region spans 20 to 68.
        assertEquals(new Rect(0, 20, width, 20 + Math.round(view.minHeight)), view.getRegion());
    }

    @Test
    public void opensOnTheRegionSavedInThisOrientation() {
        // A first picker is opened only to learn the view's screen location, so the saved edges
        // can be view-local 20, 30, 220, 130 plus that offset.
        int[] location = new int[2];
        open().selectorView.getLocationOnScreen(location);
        // The landscape flag false matches the portrait picker, so the region applies here.
        prefs().edit().putInt("pref_region_left", location[0] + 20).putInt("pref_region_top", location[1] + 30)
                .putInt("pref_region_right", location[0] + 220).putInt("pref_region_bottom", location[1] + 130)
                .putBoolean("pref_region_landscape", false).apply();

        RegionSelectionActivity activity = open();
        // Work posted during setup is run before the region is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new Rect(20, 30, 220, 130), activity.selectorView.getRegion());
        // The info text shows the width 220 - 20 = 200 in parentheses.
        assertTrue(activity.infoText.getText().toString().contains("(200 px)"));
    }
}
