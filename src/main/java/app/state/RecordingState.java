package app.state;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.support.BannerAdHolder;
import app.adshost.AdsHost;
import app.billing.IapManager;
import app.broadcast.OverlayHost;
import app.listeners.MainActivityClickListener;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * MainActivity's ads and pro bundle (MainActivity.adBundle): its ad places, the pro purchase, and the
 * native-ad overlay that show() opens and stop() closes.
 */
public final class RecordingState {

    public final MainActivity activity;
    public final AdsHost adsHost;
    public final IapManager iapManager;
    public View overlay;

    // Built once the main layout is set; the billing connection asks at once whether pro was bought.
    public RecordingState(MainActivity activity) {
        this.activity = activity;
        this.adsHost = new AdsHost(new AppOpenAdManager(activity),
                new BannerAdHolder(activity), new OverlayHost(activity));
        this.iapManager = new IapManager(activity, this);
        iapManager.startConnection();
    }

    // Opens the native-ad overlay over the main screen; it shows once the ad is bound. None when pro.
    public final void show() {
        OverlayHost ads = adsHost.overlayHost;
        if (overlay != null || ads == null || iapManager.proPurchased) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = LayoutInflater.from(activity).inflate(R.layout.overlay_native_ad_host, content, false);
        overlay.setVisibility(View.GONE);
        overlay.findViewById(R.id.native_ad_close).setOnClickListener(new MainActivityClickListener(activity, 5));
        content.addView(overlay);
        this.overlay = overlay;
        ads.request(overlay.findViewById(R.id.native_ad_container), this::showOverlay, this::stop);
    }

    private void showOverlay() {
        if (overlay != null) overlay.setVisibility(View.VISIBLE);
    }

    // Closes the overlay and destroys its ad.
    public final void stop() {
        View overlay = this.overlay;
        this.overlay = null;
        if (overlay != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        OverlayHost ads = adsHost.overlayHost;
        if (ads != null) ads.dispose();
    }

    public final void startPurchase() {
        activity.pendingAction = activity.premiumAction;
        iapManager.launchPurchase();
    }
}
