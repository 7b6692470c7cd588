// Stand-in for the mobile ads SDK's AdRequest.Builder: the app builds one when ads are ready.
package app.adsdk;

public final class RequestConfig {
}
