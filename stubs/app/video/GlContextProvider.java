// Stand-in for the GL effects library's default GL objects provider: it makes EGL contexts and makes them current.
package app.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import app.broadcast.GlError;

public class GlContextProvider {

    public EGLContext createContext(EGLDisplay display, int glVersion, int[] configAttributes) throws GlError {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new GlError("No EGL config.");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new GlError("Error creating the EGL context.");
        }
        return context;
    }

    /** Makes the context current with no surface until an output surface is set. */
    public void bindContext(EGLDisplay display, EGLContext context) throws GlError {
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, context)) {
            throw new GlError("Error making the EGL context current.");
        }
    }
}
