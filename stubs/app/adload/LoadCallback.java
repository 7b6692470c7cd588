// Stand-in for the mobile ads SDK's AppOpenAd.AppOpenAdLoadCallback: gets the loaded ad or the failure.
package app.adload;

import app.adsdk.LoadFailure;

public abstract class LoadCallback {
    public void onAdLoaded(Object ad) { }

    public void onAdFailedToLoad(LoadFailure error) { }
}
