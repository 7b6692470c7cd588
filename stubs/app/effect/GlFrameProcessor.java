// Stand-in for the GL effects library's default video frame processor (DefaultVideoFrameProcessor).
package app.effect;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import app.video.ColorFormat;
import app.video.GlContextProvider;
import media.FrameProcessorListener;

import java.util.concurrent.Executor;

/**
 * Holds four of its arguments; the real processor also keeps the task executor and listener passed
 * to it.
 */
public final class GlFrameProcessor implements FrameProcessor {
    public final EGLDisplay display;
    public final EGLContext eglContext;
    public final InputSwitcher inputSwitcher;
    public final OutputShaderStage outputStage;

    public GlFrameProcessor(Context context, GlContextProvider glProvider, EGLDisplay display, EGLContext eglContext, InputSwitcher inputSwitcher, FrameHandler taskExecutor, FrameProcessorListener listener, Executor listenerExecutor, OutputShaderStage outputStage, ColorFormat outputFormat) {
        this.display = display;
        this.eglContext = eglContext;
        this.inputSwitcher = inputSwitcher;
        this.outputStage = outputStage;
    }
}
