// Stand-in for the mobile ads SDK's NativeAd.OnNativeAdLoadedListener.
package app.nativead;

import com.google.android.gms.internal.ads.Tb;

public interface NativeAdLoadedHandler {
    void onNativeAdLoaded(Tb ad);
}
