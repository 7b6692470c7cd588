/*
 * Handles an ad load failure for one request. When token still equals the holder's requestId, the
 * holder is told the request is done and onLoaded runs.
 */
package app.ads.support;

import app.adsdk.AdEventListener;
import app.adsdk.LoadFailure;
import app.broadcast.OverlayHost;

public final class AdLoadedGuard extends AdEventListener {

    public final OverlayHost holder;
    public final int token;
    public final Runnable onLoaded;

    public AdLoadedGuard(OverlayHost holder, int token, Runnable onLoaded) {
        this.holder = holder;
        this.token = token;
        this.onLoaded = onLoaded;
    }

    @Override
    public final void onAdFailedToLoad(LoadFailure error) {
        OverlayHost holder = this.holder;
        // A newer request has replaced this one, so a late failure is ignored.
        if (this.token != holder.requestId) return;
        holder.onRequestDone();
        this.onLoaded.run();
    }
}
