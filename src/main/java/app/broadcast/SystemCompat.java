package app.broadcast;

import android.app.ActivityManager;
import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Wrappers for platform APIs. */
public abstract class SystemCompat {

  /**
   * The mask of the light status and navigation bar bits limits which appearance bits change; bits
   * outside it stay as they are.
   */
  public static void applySystemBarsAppearance(
      WindowInsetsController windowInsetsController, int appearance) {
    windowInsetsController.setSystemBarsAppearance(appearance,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  /**
   * A null package, pid 0 and maxNum 0 ask for the caller's package, all processes and no limit.
   */
  public static List getProcessExitReasons(
      ActivityManager activityManager) {
    return activityManager.getHistoricalProcessExitReasons(
        /* packageName= */ null, /* pid= */ 0, /* maxNum= */ 0);
  }

  public static RouteDiscoveryPreference.Builder newRouteDiscoveryBuilder(ImmutableList routes) {
    // Discovery is passive; no active scan is requested.
    return new RouteDiscoveryPreference.Builder(routes, /* activeScan= */ false);
  }

  public static void buildRouteDiscovery(RouteDiscoveryPreference.Builder builder) {
    // The built preference is discarded.
    builder.build();
  }

  public static void doNothing() {
  }

  public static int getSdkExtensionVersionLatest() {
    return SdkExtensions.getExtensionVersion(/* extensionInt= */ SdkExtensions.AD_SERVICES);
  }

  public static int getSdkExtensionVersion30() {
    return SdkExtensions.getExtensionVersion(/* extensionInt= */ android.os.Build.VERSION_CODES.R);
  }

  public static int getSdkExtensionVersion31() {
    return SdkExtensions.getExtensionVersion(/* extensionInt= */ android.os.Build.VERSION_CODES.S);
  }
}
