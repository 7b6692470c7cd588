// Stand-in for the mobile ads SDK's NativeAdView: holds the asset views and shows the ad's main image.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.Tb;

public final class NativeAdView extends FrameLayout {
    public View headlineView;
    public View bodyView;
    public View advertiserView;
    public View iconView;
    public View callToActionView;
    public MediaView mediaView;
    public Tb nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(Tb ad) {
        nativeAd = ad;
        // Only sets the image as the media view's background, if setMediaView ran first; the SDK
        // also tracks clicks and impressions.
        if (mediaView != null) mediaView.setBackground((Drawable) ad.a.media.mainImage.value);
    }
}
