// Stand-in for the GL effects library's EGL helpers (GlUtil).
package app.broadcast;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public final class EglUtil {

    public static EGLDisplay getDefaultDisplay() throws GlError {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new GlError("No EGL display.");
        }
        return display;
    }

    public static boolean hasExtension(String extension) {
        String extensions = EGL14.eglQueryString(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), EGL14.EGL_EXTENSIONS);
        return extensions != null && extensions.contains(extension);
    }

    /**
     * Unlike the library's GlUtil, this stub does not skip a null display or context, and never
     * releases the thread or terminates the display.
     */
    public static void destroyContext(EGLDisplay display, EGLContext context) throws GlError {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (!EGL14.eglDestroyContext(display, context)) {
            throw new GlError("Error destroying the EGL context.");
        }
    }
}
