// Stand-in for the media library's GL and log helpers: EGL config attributes and error logging.
package app.broadcast;

import android.opengl.EGL14;
import android.util.Log;

public final class MediaUtil {
    /** RGBA 8888 config for SDR output. */
    public static final int[] EGL_ATTRIBUTES_SDR = {
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
        EGL14.EGL_NONE
    };
    /** RGBA 1010102 config for HDR output. */
    public static final int[] EGL_ATTRIBUTES_HDR = {
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_RED_SIZE, 10, EGL14.EGL_GREEN_SIZE, 10, EGL14.EGL_BLUE_SIZE, 10, EGL14.EGL_ALPHA_SIZE, 2,
        EGL14.EGL_NONE
    };

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
