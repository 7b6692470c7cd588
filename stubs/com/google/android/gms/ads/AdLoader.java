// Stand-in for the mobile ads SDK's AdLoader (native ads): each load answers with a placeholder native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import app.adsdk.AdEventListener;
import app.adsdk.LoadFailure;
import app.adsdk.LoadRequest;
import app.nativead.NativeAdLoadedHandler;

import com.google.android.gms.internal.ads.Tb;

public final class AdLoader {
    public final String adUnitId;
    public final NativeAdLoadedHandler handler;
    public final AdEventListener listener;

    public AdLoader(Context context, String adUnitId, NativeAdLoadedHandler handler, AdEventListener listener) {
        this.adUnitId = adUnitId;
        this.handler = handler;
        this.listener = listener;
    }

    // The result is delivered on the main thread, as the SDK does.
    public void loadAd(LoadRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new LoadFailure(1, "Ad unit id must be set"));
                return;
            }
            // A placeholder ad: text assets and a solid-colour main image, no advertiser or icon.
            handler.onNativeAdLoaded(new Tb("Test ad", "This is a placeholder ad.", "Open",
                    new ColorDrawable(Color.rgb(63, 81, 181))));
        });
    }
}
