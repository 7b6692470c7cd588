// Stand-in for the mobile ads SDK's AdListener: the app overrides the events it wants.
package app.adsdk;

public abstract class AdEventListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadFailure error) { }
}
