// Stand-in for the obfuscated AndroidX core compat checks bundled with the app (BuildCompat-style SDK checks).
package compat;

import android.os.Build;

public final class PlatformChecks {

    // POST_NOTIFICATIONS exists from Android 13 (SDK 33).
    public static boolean supportsPostNotifications() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
