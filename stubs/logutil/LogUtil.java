// Stands in for the event transport's logging helper (tags get the "TRuntime." prefix).
package logutil;

import android.util.Log;

public final class LogUtil {
    public static void warning(String tag, String format, Object arg) {
        Log.w("TRuntime." + tag, String.format(format, arg));
    }
}
