package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adstate.AdState;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * Ads, pro purchase and analytics (jobs 1, 35, 36, 37) through the app's start and its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsProTest {

    @Before
    public void forgetEarlierStarts() {
        // The ads SDK's state is static: only this test's process start may set it.
        AdState.initialized = false;
        AdState.requestConfig = null;
    }

    // Runs the main thread until the condition holds (the ads start runs on its own thread).
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appStartInitialisesTheAdsSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ScreenRecordingApp);
        runUntil(() -> AdState.initialized);
        assertNotNull(AdState.requestConfig);
    }

    @Test
    public void mainScreenShowsTheAppOpenAdAfterItsLoadingDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> AdState.initialized);
        AppOpenAdManager manager = activity.adBundle.adsHost.appOpenAdManager;
        assertNull(manager.loadingDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        assertTrue("loading dialog first", shown.get(0) instanceof AlertDialog);
        assertTrue(shown.get(0).isShowing());
        Dialog ad = shown.get(1);
        assertTrue(ad.isShowing());
        ViewGroup adContent = ad.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) adContent.getChildAt(0)).getText().toString());

        // Closing the ad closes the loading dialog; no second ad on this start.
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.get(0).isShowing());
        assertNull(manager.loadingDialog);
        manager.showOnStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theAppOpenAdWaitsForTheAdsSdk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> AdState.initialized);
        AdState.initialized = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS + 2000));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AdState.initialized = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNotNull(activity.adBundle.adsHost.appOpenAdManager.loadingDialog);
    }
}
