// Stand-in for the mobile ads SDK's LoadAdError: why an ad request failed.
package app.adsdk;

public final class LoadFailure {
    public final int code;
    public final String message;

    public LoadFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
