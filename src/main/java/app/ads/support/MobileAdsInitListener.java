package app.ads.support;

import app.adsdk.RequestConfig;
import app.adstate.AdState;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Told when the ads SDK has started (AdsStartupTask kind 0): marks AdState ready, so the waiting banner,
 * app-open and native ads load.
 */
public final class MobileAdsInitListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete() {
        // The request settings come first, so a reader that sees initialized also sees them.
        AdState.requestConfig = new RequestConfig();
        AdState.initialized = true;
    }
}
