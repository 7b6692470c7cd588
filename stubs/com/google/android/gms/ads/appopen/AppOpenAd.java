// Stand-in for the mobile ads SDK's AppOpenAd: load answers with a placeholder app-open ad (q6).
package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.adload.LoadCallback;
import app.adsdk.LoadFailure;
import app.adsdk.LoadRequest;

import com.google.android.gms.internal.ads.q6;

public abstract class AppOpenAd {
    // The result is delivered on the main thread, as the SDK does.
    public static void load(Context context, String adUnitId, LoadRequest request, LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadFailure(1, "Ad unit id must be set"));
            } else {
                callback.onAdLoaded(new q6());
            }
        });
    }
}
