// Stand-in for the mobile ads SDK's logger.
package app.adlog;

import android.util.Log;

public final class AdLogger {
    public static void log(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
