// Stand-in for the mobile ads SDK's FullScreenContentCallback: events of a full-screen ad.
package com.google.android.gms.ads;

import app.adsdk.LoadFailure;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() { }

    public void onAdDismissedFullScreenContent() { }

    public void onAdFailedToShowFullScreenContent(LoadFailure error) { }
}
