package app.broadcast;

import android.app.Activity;
import android.view.ViewGroup;

import app.ads.support.AdLoadedGuard;
import app.ads.support.NativeAdBinder;
import app.adsdk.LoadRequest;
import app.adstate.AdState;
import app.listeners.ScreenshotDecoder;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.internal.ads.Tb;

import de.zallarex.screen.recording.app.R;

/**
 * The native-ad host of an activity's overlay: one request at a time, each with its own requestId, so a
 * late result of an older request is dropped (NativeAdBinder, AdLoadedGuard); it holds the shown ad.
 */
public final class OverlayHost {

    // Waits at most this many times 400 ms for the ads SDK before the overlay goes on without an ad.
    public static final int MAX_ATTEMPTS = 25;

    public final Activity hostActivity;
    public int requestId;
    public Object nativeAd;
    public boolean loading;

    public OverlayHost(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    // Starts a request unless one is running: onBound runs once the ad is in container, onUnavailable
    // when there is none.
    public final boolean request(ViewGroup container, Runnable onBound, Runnable onUnavailable) {
        if (loading) return false;
        loading = true;
        runWhenReady(container, onBound, onUnavailable, ++requestId, 0);
        return true;
    }

    public final void runWhenReady(ViewGroup container, Runnable onBound, Runnable onUnavailable, int token,
            int attempt) {
        // A disposed or newer request ends this one's wait.
        if (token != requestId) return;
        if (!AdState.initialized || AdState.requestConfig == null) {
            if (attempt >= MAX_ATTEMPTS) {
                onRequestDone();
                onUnavailable.run();
                return;
            }
            container.postDelayed(
                    new ScreenshotDecoder(this, container, onBound, onUnavailable, token, attempt, 1), 400);
            return;
        }
        new AdLoader(hostActivity, hostActivity.getString(R.string.native_ad_id),
                new NativeAdBinder(this, token, container, onBound),
                new AdLoadedGuard(this, token, onUnavailable))
                .loadAd(new LoadRequest(AdState.requestConfig));
    }

    public final void onRequestDone() {
        loading = false;
    }

    // Drops the running request and destroys the shown ad.
    public final void dispose() {
        requestId++;
        loading = false;
        Tb ad = (Tb) nativeAd;
        nativeAd = null;
        if (ad != null) {
            try { ad.e(); } catch (Throwable _ignored) { }
        }
    }
}
