// Stand-in for the GL effects library's final shader stage (FinalShaderProgramWrapper).
package app.effect;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import app.video.ColorFormat;
import media.FrameProcessorListener;
import mediaitem.ViewProvider;

import java.util.concurrent.Executor;

/**
 * Keeps only format and listener; the real stage also holds the display, context and executors.
 */
public final class OutputShaderStage {
    public final ColorFormat outputFormat;
    public final FrameProcessorListener listener;

    public OutputShaderStage(Context context, EGLDisplay display, EGLContext eglContext, ViewProvider viewProvider, ColorFormat outputFormat, boolean colorTransfersEnabled, boolean renderFramesAutomatically, FrameHandler taskExecutor, Executor listenerExecutor, FrameProcessorListener listener, TextureOutputListener textureOutputListener, int textureOutputCapacity) {
        this.outputFormat = outputFormat;
        this.listener = listener;
    }
}
