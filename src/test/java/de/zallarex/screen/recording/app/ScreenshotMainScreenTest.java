/*
 * Checks how the main screen handles the intents the screenshot preview sends it. SHOW_SCREENSHOTS
 * must scroll the main scroll view until the screenshots list is on screen, both when the intent
 * starts the activity and when it reaches an open one through onNewIntent. GO_PRO must make the
 * premium action the pending one and end in the purchase error dialog with premium still off.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screenshot preview's hand-offs to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotMainScreenTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The intent PreviewActionListener sends for an action. */
    Intent fromPreview(String action) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing main screen through
        // onNewIntent instead of creating another one.
        return new Intent(app, MainActivity.class).setAction("de.zallarex.screen.recording.app." + action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    void assertScreenshotsInView(MainActivity a) {
        // Posted scrolling runs before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // y is the list's top as seen in the scrolled viewport, getTop() minus scrollY, e.g. a top
        // of 900 scrolled by 600 gives 300, which must lie within the scroll view's height.
        int y = a.screenshotsList.getTop() - a.mainScroll.getScrollY();
        assertTrue("scrolled down", a.mainScroll.getScrollY() > 0);
        assertTrue("list in view at " + y, y >= 0 && y < a.mainScroll.getHeight());
    }

    @Test
    public void showScreenshotsScrollsToTheList() {
        // The intro is marked done before any main screen in this test is built.
        app.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("intro_done", true).apply();
        // The main screen started by the preview.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, fromPreview("SHOW_SCREENSHOTS")).setup().get();
        assertScreenshotsInView(started);

        // The main screen already open: the intent arrives through onNewIntent.
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened without an action, the screen stays at the top, so the scroll below comes from
        // the new intent.
        assertEquals(0, open.get().mainScroll.getScrollY());
        open.newIntent(fromPreview("SHOW_SCREENSHOTS"));
        assertScreenshotsInView(open.get());
    }

    @Test
    public void goProStartsThePurchaseWhichTheUnpaidStoreLeavesUnpaid() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, fromPreview("GO_PRO")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks identity: the pending action is the premium action object itself.
        assertSame("the purchase was started", a.premiumAction, a.pendingAction);
        // Asked before the store connected, the purchase runs once it is, and the unpaid store refuses it.
        assertEquals(a.getString(R.string.purchase_error_title),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The refused purchase leaves premium off.
        assertFalse(a.isPremium());
    }
}
