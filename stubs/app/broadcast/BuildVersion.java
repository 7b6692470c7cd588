// Stand-in for the media library's platform helpers (Util): the device SDK level and the empty byte array.
package app.broadcast;

import android.os.Build;

public final class BuildVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final byte[] defaultBytes = new byte[0];
}
