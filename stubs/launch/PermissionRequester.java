// Stand-in for the obfuscated AndroidX core ActivityCompat permission request bundled with the app.
package launch;

import android.app.Activity;

public final class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
