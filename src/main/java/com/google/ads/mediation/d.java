package com.google.ads.mediation;

import app.ads.support.AppOpenLoadCallback;
import app.adsdk.LoadFailure;

import com.google.android.gms.ads.FullScreenContentCallback;

import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * The app-open ad's full-screen callback (app code under an ads-SDK package name): when the ad is
 * dismissed or fails to show, AppOpenAdManager is told.
 */
public final class d extends FullScreenContentCallback {

    public final AppOpenLoadCallback loadCallback;

    public d(AppOpenLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        AppOpenAdManager.onAdUnavailable(loadCallback.manager);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(LoadFailure error) {
        AppOpenAdManager.onAdUnavailable(loadCallback.manager);
    }
}
