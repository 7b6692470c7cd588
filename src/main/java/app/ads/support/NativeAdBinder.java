/*
 * Binds a freshly loaded native ad into an inflated NativeAdView and swaps it into the container.
 * On a stale token or a finishing or destroyed activity, it calls e() on the new ad and stops.
 * Otherwise the holder's previous ad also gets e(), and the new ad is kept in holder.nativeAd.
 * Each optional view is filled and registered only when its value exists, and the media view is
 * hidden when there is nothing to show. The holder is marked done before the container is replaced
 * and onBound runs.
 */
package app.ads.support;

import app.admedia.MediaContentHolder;
import app.adlog.AdLogger;
import app.broadcast.OverlayHost;
import app.dynamic.ObjectUnwrapper;
import app.dynamic.WrappedObject;
import app.nativead.NativeAdLoadedHandler;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.Ij;
import com.google.android.gms.internal.ads.Tb;
import com.google.android.gms.internal.ads.x9;

import de.zallarex.screen.recording.app.R;

/**
 * Shows a loaded native ad in container only if token still matches the holder's current
 * request.
 */
public final class NativeAdBinder implements NativeAdLoadedHandler {

    public final OverlayHost holder;
    public final int token;
    public final ViewGroup container;
    public final Runnable onBound;

    public NativeAdBinder(OverlayHost holder, int token, ViewGroup container, Runnable onBound) {
        this.holder = holder;
        this.token = token;
        this.container = container;
        this.onBound = onBound;
    }

    @Override
    public final void onNativeAdLoaded(Tb ad) {
        OverlayHost holder = this.holder;
        Activity activity = (Activity) holder.hostActivity;
        if (this.token != holder.requestId || activity.isFinishing() || activity.isDestroyed()) {
            // Nothing is shown or stored for a request that is no longer current.
            ad.e();
            return;
        }
        Tb previous = (Tb) holder.nativeAd;
        if (previous != null) {
            // Errors from the old ad are ignored so the new one still binds.
            try { previous.e(); } catch (Throwable _ignored) { }
            holder.nativeAd = null;
        }
        // The holder keeps this ad so the next bind can release it in turn.
        holder.nativeAd = ad;
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup container = this.container;
        NativeAdView adView = (NativeAdView)
                inflater.inflate(R.layout.overlay_native_ad_layout, container, false);

        TextView headline = adView.findViewById(R.id.native_ad_headline);
        TextView body = adView.findViewById(R.id.native_ad_body);
        TextView advertiser = adView.findViewById(R.id.native_ad_advertiser);
        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        MediaView mediaView = adView.findViewById(R.id.native_ad_media);
        Button cta = adView.findViewById(R.id.native_ad_cta);

        headline.setText(ad.b());
        adView.setHeadlineView(headline);
        // Body, advertiser, icon and call-to-action follow one pattern. Each view is set and
        // registered when its value is non-null; otherwise it is marked GONE so it takes no space.
        if (ad.a() != null) {
            body.setText(ad.a());
            body.setVisibility(View.VISIBLE);
            adView.setBodyView(body);
        } else {
            body.setVisibility(View.GONE);
        }
        if (ad.f() != null) {
            advertiser.setText(ad.f());
            advertiser.setVisibility(View.VISIBLE);
            adView.setAdvertiserView(advertiser);
        } else {
            advertiser.setVisibility(View.GONE);
        }
        Ij iconImage = ad.c;
        // A null icon field and an icon without a drawable both hide the icon view.
        Drawable iconDrawable = (iconImage != null) ? (Drawable) iconImage.t : null;
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);
            adView.setIconView(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (ad.g() != null) {
            cta.setText(ad.g());
            cta.setVisibility(View.VISIBLE);
            adView.setCallToActionView(cta);
        } else {
            cta.setVisibility(View.GONE);
        }
        adView.setMediaView(mediaView);
        adView.setNativeAd(ad);

        // The media view is shown for video content or when a main image exists.
        MediaContentHolder vc;
        try {
            // A RemoteException here is logged and treated as no media content.
            x9 adImpl = ad.a;
            if (adImpl.k() != null) {
                vc = new MediaContentHolder(adImpl.k());
            } else {
                vc = null;
            }
        } catch (RemoteException e) {
            AdLogger.log("", e);
            vc = null;
        }
        int mediaVisibility = View.VISIBLE;
        // Visibility cases: no media content gives GONE, and m() returning true gives VISIBLE.
        // Otherwise the view is VISIBLE only if e() yields a non-null drawable.
        if (vc != null) {
            boolean videoReady;
            try {
                videoReady = vc.delegate.m();
            } catch (RemoteException e) {
                AdLogger.log("", e);
                // Treated like m() returning false, so the drawable check below still runs.
                videoReady = false;
            }
            if (!videoReady) {
                Drawable poster = null;
                try {
                    WrappedObject main = vc.delegate.e();
                    if (main != null) poster = (Drawable) ObjectUnwrapper.unwrap(main);
                } catch (RemoteException e) {
                    AdLogger.log("", e);
                }
                if (poster == null) {
                    mediaVisibility = View.GONE;
                }
            }
        } else {
            mediaVisibility = View.GONE;
        }
        mediaView.setVisibility(mediaVisibility);

        // Marked done before the view swap, so the request counts as finished even if the swap or
        // onBound throws.
        holder.onRequestDone();
        // Replaces whatever the container held, including an earlier ad view.
        container.removeAllViews();
        container.addView(adView);
        this.onBound.run();
    }
}
