package app.adstate;

import app.adsdk.RequestConfig;

/**
 * Whether the ads SDK has finished starting, and the request settings every ad load uses. Set once by
 * MobileAdsInitListener; the ad holders wait for it.
 */
public final class AdState {

    public static volatile boolean initialized;
    public static volatile RequestConfig requestConfig;
}
