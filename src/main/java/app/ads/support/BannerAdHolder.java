/*
 * Creates one adaptive banner in adViewContainer and loads it once the ad configuration is ready,
 * or hides the container and clears the bottom inset. The destroyed, loadStarted and bannerView
 * checks make loadBanner load at most once per holder. Until AdState is initialized and has a
 * request config, it reschedules through the container every 400 ms.
 */
package app.ads.support;

import app.adsdk.BannerSize;
import app.adsdk.BannerView;
import app.adsdk.LoadRequest;
import app.adsdk.RequestConfig;
import app.adstate.AdState;
import app.effect.DispatchRunnable;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.Am;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

public final class BannerAdHolder {

    public BannerView bannerView;
    public BannerSize adSize;
    public boolean adLoaded;
    public boolean loadStarted;
    public boolean destroyed;
    public final MainActivity activity;
    public final FrameLayout container;

    public BannerAdHolder(MainActivity activity) {
        this.activity = activity;
        this.container = activity.findViewById(R.id.adViewContainer);
    }

    public final void hideBanner() {
        FrameLayout container = this.container;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        this.activity.setBottomInset(0);
    }

    public final void loadBanner() {
        MainActivity activity = this.activity;
        FrameLayout container = this.container;
        if (this.destroyed) return;
        // A missing container means the layout has no banner slot, so nothing is loaded.
        if (this.bannerView != null || this.loadStarted || container == null) return;
        // Retry shortly until the ad configuration is ready.
        if (!AdState.initialized || AdState.requestConfig == null) {
            // Schedules DispatchRunnable(16, this) on the container after 400 ms and returns
            // without marking the load as started.
            container.postDelayed(new DispatchRunnable(16, this), 400);
            return;
        }
        RequestConfig bannerConfig = AdState.requestConfig;
        LoadRequest request = bannerConfig == null ? null : new LoadRequest(bannerConfig);
        if (request == null) return;
        // Marked before the banner is built so repeated calls cannot start a second load.
        this.loadStarted = true;
        float densityFactor = activity.getResources().getDisplayMetrics().density;
        // Width in dp uses the container's width, or the screen width if the container is not laid
        // out yet. For example, 1080 px at density 2.75 truncates to 392 dp.
        int adWidthDp = (int) ((container.getWidth() == 0
                ? activity.getResources().getDisplayMetrics().widthPixels
                : container.getWidth()) / densityFactor);
        this.adSize = BannerSize.forWidth(activity, adWidthDp);
        BannerView banner = new BannerView(activity);
        banner.setAdUnitId(activity.getString(R.string.search_banner_id));
        banner.setAdSize(this.adSize);
        banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        banner.setAdListener(new Am(this));
        this.bannerView = banner;
        // Old children are removed so only this banner sits in the container, centered
        // horizontally.
        container.removeAllViews();
        container.addView(banner,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL));
        banner.load(request);
    }
}
