/*
 * Robolectric tests that start MainActivity and check the app-open ad with its loading dialog, the
 * placeholder banner, the intro's native ad overlay, pro purchase and restore, and the analytics
 * switch. Ads and store state are static (AdState, BillingClient.ownedProducts), so each test
 * resets them before and after it runs. The main looper's clock only moves when a test idles it,
 * so delayed posts such as the app-open show (SHOW_DELAY_MS) and the 400 ms SDK retries run only
 * inside idle or idleFor calls.
 */
package de.zallarex.screen.recording.app;

import static de.zallarex.screen.recording.app.ServiceRecordingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adsdk.BannerView;
import app.adshost.AdsHost;
import app.adstate.AdState;
import app.billing.IapManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.Tb;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * Ads, pro purchase and analytics through the app's start and its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsProTest {

    @Before
    public void forgetEarlierStarts() {
        // The ads SDK's state is static: only this test's process start may set it.
        AdState.initialized = false;
        // loadAndShow checks both fields, so a null requestConfig alone also keeps the app-open ad
        // retrying.
        AdState.requestConfig = null;
    }

    @After
    public void forgetPurchases() {
        // A pro product left owned here would make every later test start as premium with its ads
        // off, as aProUserSeesNoAdFromTheStart shows.
        BillingClient.ownedProducts.clear();
    }

    // The main screen once the ads SDK is up and the banner's next try (every 400 ms) has run.
    private static MainActivity startMainScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is idled only after the SDK is ready, so the banner's pending retry finds it
        // initialised.
        await(() -> AdState.initialized);
        // 400 ms is less than SHOW_DELAY_MS (1000), so on the looper's clock the app-open show
        // posted at start has not yet run; tests that later idle for SHOW_DELAY_MS let it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    @Test
    public void appStartInitialisesTheAdsSdk() throws Exception {
        // No activity is built here, so initialising the SDK depends only on the application's
        // start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ScreenRecordingApp);
        await(() -> AdState.initialized);
        assertNotNull(AdState.requestConfig);
    }

    @Test
    public void mainScreenShowsTheAppOpenAdAfterItsLoadingDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AdState.initialized);
        AppOpenAdManager manager = activity.adBundle.adsHost.appOpenAdManager;
        // showOnStart only posts the show, so no dialog exists before the delay has passed.
        assertNull(manager.loadingDialog);

        // Idling for the delay runs showTask; the SDK is already up, so loadAndShow opens the
        // loading dialog and then loads the ad, whose callback shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two: the loading dialog opened before the load, then the ad.
        assertEquals(2, shown.size());
        assertTrue("loading dialog first", shown.get(0) instanceof AlertDialog);
        assertTrue(shown.get(0).isShowing());
        Dialog ad = shown.get(1);
        assertTrue(ad.isShowing());
        ViewGroup adContent = ad.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) adContent.getChildAt(0)).getText().toString());

        // Closing the ad closes the loading dialog; no second ad on this start.
        ad.dismiss();
        // Idling lets the ad's dismissal reach onAdUnavailable, which closes the loading dialog
        // and clears the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.get(0).isShowing());
        assertNull(manager.loadingDialog);
        // requested is still true, so this call returns at once; the shown list still holds the
        // two earlier dialogs and no third.
        manager.showOnStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theAppOpenAdWaitsForTheAdsSdk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AdState.initialized);
        // With the flag false, every loadAndShow reposts itself 400 ms later instead of showing.
        AdState.initialized = false;
        // 3000 ms covers the show at 1000 and the retries at 1400, 1800, 2200, 2600 and 3000, and
        // none of them shows a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS + 2000));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AdState.initialized = true;
        // The next retry falls within these 400 ms and now shows both dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNotNull(activity.adBundle.adsHost.appOpenAdManager.loadingDialog);
    }

    @Test
    public void mainScreenShowsThePlaceholderBannerAndKeepsItsContentClearOfIt() throws Exception {
        MainActivity activity = startMainScreen();
        ViewGroup container = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        BannerView banner = (BannerView) container.getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // The banner's height in dp times the screen density gives its height in pixels, e.g. 50
        // dp at density 2.0 is 100 px.
        int height = (int) (banner.adSize.heightDp * activity.getResources().getDisplayMetrics().density);
        // Bottom padding equal to the banner's height lets the last of the scrolled content scroll
        // out from behind the banner.
        assertEquals(height, activity.mainScroll.getPaddingBottom());
        assertSame("beside the scrolled content, not in it", activity.mainScroll.getParent(), container.getParent());
    }

    @Test
    public void introNextShowsTheNativeAdOverlayAndCloseRemovesIt() throws Exception {
        MainActivity activity = startMainScreen();
        assertEquals(MainActivity.STEP_INTRO, activity.currentStep);
        // Pressing the primary button on the intro step is what brings up the native ad.
        activity.primaryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = activity.adBundle.overlay;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        NativeAdView ad = (NativeAdView) ((ViewGroup) overlay.findViewById(R.id.native_ad_container)).getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.native_ad_headline)).getText().toString());
        // Kept so the test can still check the ad after the overlay has dropped its reference.
        Tb shown = (Tb) activity.adBundle.adsHost.overlayHost.nativeAd;

        // Close must detach the overlay, clear its reference and destroy the native ad; the three
        // asserts check each.
        overlay.findViewById(R.id.native_ad_close).performClick();
        assertNull(overlay.getParent());
        assertNull(activity.adBundle.overlay);
        assertTrue(shown.destroyed);
    }

    @Test
    public void buyingProFromTheProPanelOnTheUnpaidStoreShowsThePurchaseError() throws Exception {
        MainActivity activity = startMainScreen();
        activity.findViewById(R.id.upsellIconRow).performClick();
        assertEquals(View.VISIBLE, activity.footerPanel.getVisibility());
        activity.findViewById(R.id.proBuyButton).performClick();
        // Idling delivers the store's answer to the purchase, here a billing-unavailable error.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.purchase_error_title), error.getTitle().toString());
        assertEquals("The purchase did not go through: billing unavailable: no app store", error.getMessage().toString());
        assertFalse(activity.isPremium());
        // A failed purchase leaves the banner in place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewContainer).getVisibility());
        // The panel's other button tells where purchases are managed.
        activity.findViewById(R.id.proManageButton).performClick();
        assertEquals(activity.getString(R.string.manage_purchase_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringAProBoughtElsewhereTurnsEveryAdOff() throws Exception {
        MainActivity activity = startMainScreen();
        ViewGroup container = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Only test code may tell the store stand-in that pro was paid.
        BillingClient.ownedProducts.add(IapManager.PRO_PRODUCT_ID);
        activity.findViewById(R.id.menuRestoreButton).performClick();
        // Idling delivers the restore's answer, which turns premium on.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isPremium());
        assertEquals(activity.getString(R.string.pro_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, activity.mainScroll.getPaddingBottom());
        assertEquals(View.GONE, ((View) activity.upsellIcon.getParent()).getVisibility());
        AdsHost host = activity.adBundle.adsHost;
        // The host drops all three ad holders, so nothing is left to show an ad later.
        assertNull(host.appOpenAdManager);
        assertNull(host.bannerAdHolder);
        assertNull(host.overlayHost);
        // Neither the app-open ad nor the intro's native ad comes any more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS));
        activity.primaryButton.performClick();
        // Not even the loading dialog opens, since the app-open manager is gone.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(activity.adBundle.overlay);
    }

    @Test
    public void restoringBeforeTheStoreConnectsAsksToTryAgain() throws Exception {
        // Owned before the activity exists, so the restore can find it once the store answers.
        BillingClient.ownedProducts.add(IapManager.PRO_PRODUCT_ID);
        // Created, and the store's connection not yet answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.findViewById(R.id.menuRestoreButton).performClick();
        // The store has not connected yet, so the restore is only noted and the user is told to
        // wait.
        assertEquals(activity.getString(R.string.store_connecting), ShadowToast.getTextOfLatestToast());
        // The restore is remembered: the answer once connected is reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pro_restored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProUserSeesNoAdFromTheStart() throws Exception {
        // Owned before start, so the purchase query run at start can disable the app-open ad
        // within its SHOW_DELAY_MS wait.
        BillingClient.ownedProducts.add(IapManager.PRO_PRODUCT_ID);
        MainActivity activity = startMainScreen();
        assertTrue(activity.isPremium());
        // 1400 ms covers the show delay plus one 400 ms retry, and still no dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenAdManager.SHOW_DELAY_MS + 400));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void theAnalyticsSwitchStopsAndRestartsTheAppsEvents() throws Exception {
        MainActivity activity = startMainScreen();
        activity.findViewById(R.id.settingsButton).performClick();
        View analyticsSwitch = activity.findViewById(R.id.analyticsSwitch);
        Intent screenshot = new Intent(activity, ScreenshotCaptureActivity.class);

        // The switch starts on (the preference defaults to true), so this first click turns
        // analytics off.
        analyticsSwitch.performClick();
        // Clearing the log means only events from the next start count.
        ShadowLog.clear();
        Robolectric.buildActivity(ScreenshotCaptureActivity.class, screenshot).create();
        assertFalse(loggedEvent("screenshot_shortcut_used"));
        assertFalse(activity.prefs().getBoolean("pref_analytics_enabled", true));

        // The second click turns analytics back on; the first check found no event after the
        // clear, so any match now comes from this start.
        analyticsSwitch.performClick();
        Robolectric.buildActivity(ScreenshotCaptureActivity.class, screenshot).create();
        assertTrue(loggedEvent("screenshot_shortcut_used"));
    }

    private static boolean loggedEvent(String name) {
        // Matches log lines under the tag FA whose message begins with "Logging event: " plus the
        // name; since it matches on the prefix, a longer event name that begins with the same text
        // would match too.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("Logging event: " + name));
    }
}
