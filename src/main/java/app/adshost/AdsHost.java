package app.adshost;

import app.ads.support.BannerAdHolder;
import app.broadcast.OverlayHost;

import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * MainActivity's three ad places: the app-open ad, the bottom banner and the native-ad overlay.
 * Cleared when ads are disabled (DispatchRunnable 17), so none is used again.
 */
public final class AdsHost {

    public AppOpenAdManager appOpenAdManager;
    public BannerAdHolder bannerAdHolder;
    public OverlayHost overlayHost;

    public AdsHost(AppOpenAdManager appOpenAdManager, BannerAdHolder bannerAdHolder, OverlayHost overlayHost) {
        this.appOpenAdManager = appOpenAdManager;
        this.bannerAdHolder = bannerAdHolder;
        this.overlayHost = overlayHost;
    }

    public final void clear() {
        appOpenAdManager = null;
        bannerAdHolder = null;
        overlayHost = null;
    }
}
