package com.google.android.gms.internal.ads;

import android.view.View;

import app.ads.support.BannerAdHolder;
import app.adsdk.AdEventListener;
import app.adsdk.LoadFailure;

/**
 * The main screen banner's ad listener (app code under an ads-SDK package name): a loaded banner shows
 * its container and sets MainActivity's bottom inset to its height; a failed one is hidden.
 */
public final class Am extends AdEventListener {

    public final BannerAdHolder holder;

    public Am(BannerAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdLoaded() {
        BannerAdHolder holder = this.holder;
        holder.adLoaded = true;
        holder.container.setVisibility(View.VISIBLE);
        float density = holder.activity.getResources().getDisplayMetrics().density;
        holder.activity.setBottomInset((int) (holder.adSize.heightDp * density));
    }

    @Override
    public final void onAdFailedToLoad(LoadFailure error) {
        holder.hideBanner();
    }
}
