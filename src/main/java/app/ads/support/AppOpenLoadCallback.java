/*
 * Handles the app-open ad load result. A load failure, a finishing or destroyed activity, or an
 * exception while presenting all end in AppOpenAdManager.onAdUnavailable.
 */
package app.ads.support;

import android.app.Activity;

import app.adload.LoadCallback;
import app.adsdk.LoadFailure;

import com.google.android.gms.internal.ads.q6;

import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

public final class AppOpenLoadCallback extends LoadCallback {

    public final AppOpenAdManager manager;

    public AppOpenLoadCallback(AppOpenAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdFailedToLoad(LoadFailure loadAdError) {
        AppOpenAdManager.onAdUnavailable(this.manager);
    }

    @Override
    public final void onAdLoaded(Object ad0) {
        q6 ad = (q6) ad0;
        AppOpenAdManager manager = this.manager;
        Activity activity = manager.activity;
        // The loaded ad is dropped rather than presented over an activity that is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            AppOpenAdManager.onAdUnavailable(manager);
            return;
        }
        com.google.ads.mediation.d fullScreenContentCallback = new com.google.ads.mediation.d(this);
        // The new callback object is assigned before the presenting call, so it is already in
        // place when that call runs.
        ad.b.r = fullScreenContentCallback;
        try {
            ad.b(activity);
        } catch (Throwable _ignored) {
            AppOpenAdManager.onAdUnavailable(manager);
        }
    }
}
