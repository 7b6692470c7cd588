/*
 * Drives the privacy-mask editor under Robolectric by clicking its buttons and sending touch drags
 * to its mask view, then checks the view's mask list, the shared preferences the editor writes,
 * its activity result and any service it starts. Every test opens a fresh editor through open(),
 * so the view has a laid-out size before masks are added. Stored and returned edges are screen
 * coordinates: the tests add the view's on-screen location to the rounded view-local edges before
 * comparing. Masks saved in portrait use keys without the "land" infix, which stay separate from
 * the landscape set.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The privacy-mask editor, opened from the main screen (request 3011) or by the recording. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyMasksTest {

    /**
     * setup() runs create, start and resume, and visible() attaches the window so the view is
     * measured; default mask places and drag limits are read from getWidth() and getHeight(),
     * which are zero before layout.
     */
    private static ActivityController<PrivacyMasksActivity> open(Intent intent) {
        return Robolectric.buildActivity(PrivacyMasksActivity.class, intent).setup().visible();
    }

    /**
     * An explicit intent with no extras, the editor as opened from the main screen; the recording
     * test adds "in_recording_edit" to it.
     */
    private static Intent editorIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, PrivacyMasksActivity.class);
    }

    /**
     * Sends a down, a single move and an up 10 ms apart, so the view sees one jump from the start
     * point to the end point; the points are view-local because they go straight to
     * dispatchTouchEvent.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void addsUpToTenMasksThenRefusesAndClears() {
        PrivacyMasksActivity activity = open(editorIntent()).get();
        View add = activity.findViewById(R.id.privacyMasksAddButton);
        // Ten clicks fill the editor to its limit, so the eleventh click below must be refused.
        for (int i = 0; i < 10; i++) {
            add.performClick();
        }
        PrivacyMasksView view = activity.maskView;
        assertEquals(10, view.masks.size());
        // The tenth mask (index 9) sits where defaultMaskRect places slot 9 for the current view
        // size, so a new mask's place depends on how many masks exist already.
        assertEquals(view.defaultMaskRect(9, view.getWidth(), view.getHeight()), view.masks.get(9));

        // At the limit a click adds nothing and shows the limit message formatted with 10.
        add.performClick();
        assertEquals(10, view.masks.size());
        assertEquals(activity.getString(R.string.privacy_masks_limit, 10), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.privacyMasksClearButton).performClick();
        assertTrue(view.masks.isEmpty());
    }

    @Test
    public void rotateSavesTheMasksOnScreenAndTurnsTheScreen() {
        PrivacyMasksActivity activity = open(editorIntent()).get();
        activity.findViewById(R.id.privacyMasksAddButton).performClick();
        // The list element itself, not a copy; the saved values are compared against its rounded
        // edges.
        RectF mask = activity.maskView.masks.get(0);

        activity.findViewById(R.id.privacyMasksRotateButton).performClick();

        // Rotating saves first: one mask under the portrait keys, each edge its rounded view-local
        // value plus the view's screen offset, e.g. left 12.4 with an x offset of 0 stored as 12.
        int[] location = new int[2];
        activity.maskView.getLocationOnScreen(location);
        SharedPreferences prefs = activity.getSharedPreferences("screen_recording_app", 0);
        assertEquals(1, prefs.getInt("pref_privacy_mask_count", 0));
        assertEquals(Math.round(mask.left) + location[0], prefs.getInt("pref_privacy_mask_0_left", -1));
        assertEquals(Math.round(mask.bottom) + location[1], prefs.getInt("pref_privacy_mask_0_bottom", -1));
        // After saving, the editor asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void cancelInRecordingEditTellsTheRecordingToTakeTheMasksUp() {
        // This extra marks the editor as opened by a running recording.
        ActivityController<PrivacyMasksActivity> controller =
                open(editorIntent().putExtra("in_recording_edit", true));
        PrivacyMasksActivity activity = controller.get();
        activity.findViewById(R.id.privacyMasksCancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The lifecycle is run through destroy before the check, so a REFRESH_MASKS start sent on
        // the click or anywhere in pause, stop or destroy is what gets seen.
        controller.pause().stop().destroy();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordingService.class.getName(), service.getComponent().getClassName());
        assertEquals("de.zallarex.screen.recording.app.REFRESH_MASKS", service.getAction());
    }

    @Test
    public void panelsHideAndMasksMoveAndResizeInsideTheView() {
        PrivacyMasksActivity activity = open(editorIntent()).get();
        View panels = activity.findViewById(R.id.privacyMasksPanelsButton);
        // The panels button hides both panels on one click and shows them again on the next.
        panels.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.privacyMasksTopPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.privacyMasksBottomPanel).getVisibility());
        panels.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacyMasksBottomPanel).getVisibility());

        activity.findViewById(R.id.privacyMasksAddButton).performClick();
        PrivacyMasksView view = activity.maskView;
        // The live element of the list, so the assertions below see each drag's result without
        // reading the list again.
        RectF mask = view.masks.get(0);
        float width = mask.width();
        // Moved far to the left and down, it stops at the view's edges with its size kept.
        drag(view, mask.centerX(), mask.centerY(), -1000, 10000);
        // The left edge is held at 0 and the bottom at the view height, while the width keeps the
        // value read before the drag.
        assertEquals(new RectF(0, view.getHeight() - mask.height(), width, view.getHeight()), mask);
        // Its lower right corner dragged past the upper left one leaves the minimum size.
        drag(view, mask.right, mask.bottom, -1000, -1000);
        // The minimum edge is 24 dp in pixels, e.g. 24 × 1.0 = 24 px at density 1; the delta
        // allows for float rounding.
        float minSize = 24 * activity.getResources().getDisplayMetrics().density;
        assertEquals(minSize, mask.width(), 0.01f);
        assertEquals(minSize, mask.height(), 0.01f);
    }

    @Test
    public void saveStoresTheMasksForThisOrientationReturnsThemAndTheEditorShowsThemAgain() {
        PrivacyMasksActivity activity = open(editorIntent()).get();
        View add = activity.findViewById(R.id.privacyMasksAddButton);
        add.performClick();
        add.performClick();
        // Copied so the expected edges stay those of this moment.
        RectF second = new RectF(activity.maskView.masks.get(1));
        activity.findViewById(R.id.privacyMasksSaveButton).performClick();

        int[] location = new int[2];
        activity.maskView.getLocationOnScreen(location);
        SharedPreferences prefs = activity.getSharedPreferences("screen_recording_app", 0);
        // Saved in portrait: the plain count key holds 2 and the landscape count stays 0, so each
        // orientation keeps its own masks.
        assertEquals(2, prefs.getInt("pref_privacy_mask_count", 0));
        assertEquals(0, prefs.getInt("pref_privacy_mask_land_count", 0));
        assertEquals(Math.round(second.top) + location[1], prefs.getInt("pref_privacy_mask_1_top", -1));
        // The result carries the same screen-coordinate masks as extras "count" and
        // "<index>_<edge>", and the editor finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("count", 0));
        assertEquals(Math.round(second.right) + location[0], result.getIntExtra("1_right", -1));
        assertTrue(activity.isFinishing());

        // A second editor reads the saved masks back; the looper is idled first so work posted
        // during setup has run.
        PrivacyMasksActivity again = open(editorIntent()).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, again.maskView.masks.size());
        // Preferences hold integers, so the masks come back at rounded edges, e.g. a top of 100.6
        // returns as 101.0.
        assertEquals(new RectF(Math.round(second.left), Math.round(second.top), Math.round(second.right),
                Math.round(second.bottom)), again.maskView.masks.get(1));
    }
}
