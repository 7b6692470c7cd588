// Stand-in for the mobile ads SDK's MediaContent: wraps the ad's media delegate.
package app.admedia;

import com.google.android.gms.internal.ads.x9;

public final class MediaContentHolder {
    public final x9.Media delegate;

    public MediaContentHolder(x9.Media delegate) {
        this.delegate = delegate;
    }
}
