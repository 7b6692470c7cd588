// Stand-in for the mobile ads SDK's AdRequest: one ad request, built from a RequestConfig.
package app.adsdk;

public final class LoadRequest {
    public final RequestConfig config;

    public LoadRequest(RequestConfig config) {
        this.config = config;
    }
}
