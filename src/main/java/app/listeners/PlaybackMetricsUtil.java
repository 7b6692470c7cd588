/*
 * Thin static wrappers around platform calls added in Android 12 (API 31): authentication on
 * notification actions, media metrics session ids, playback metrics and package checksum requests.
 * None of these methods checks the SDK level, so callers must check it before calling.
 */
package app.listeners;

import android.app.Notification;
import android.content.pm.Checksum;
import android.content.pm.PackageManager;
import android.media.metrics.LogSessionId;
import android.media.metrics.PlaybackMetrics;

import com.google.android.gms.internal.ads.S4;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class PlaybackMetricsUtil {
    public static void setAuthenticationNotRequired(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }

    public static boolean isNoneSessionId(LogSessionId logSessionId) {
        return logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }

    /**
     * Requests a whole-file SHA-256 checksum for the package, with splits excluded. The result
     * arrives later through listener, and NameNotFoundException is thrown if the package is not
     * installed.
     */
    public static void requestPackageChecksums(PackageManager packageManager, String packageName, ArrayList trustedInstallers, S4 listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        packageManager.requestChecksums(packageName, false, Checksum.TYPE_WHOLE_SHA256, trustedInstallers, listener);
    }

    public static void requestChecksums(PackageManager packageManager, String packageName, ArrayList trustedInstallers, S4 listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        packageManager.requestChecksums(packageName, false, Checksum.TYPE_WHOLE_SHA256, trustedInstallers, listener);
    }

    /**
     * Returns the same builder so calls can be chained.
     */
    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.8.0-alpha01");
    }

    public static void setDroppedFrames(PlaybackMetrics.Builder builder, int i) {
        builder.setVideoFramesDropped(i);
    }

    public static void setPlayedFrames(PlaybackMetrics.Builder builder, int i) {
        builder.setVideoFramesPlayed(i);
    }
}
