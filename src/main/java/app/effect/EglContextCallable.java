/*
 * Builds a GL-based frame processor when called: it creates and binds an EGL context on the
 * default display, checks that HDR output can be produced, then wires an input switcher and an
 * output shader stage around that context. Context creation must come first, because both stages
 * and the returned GlFrameProcessor are built from the same display and context. If the required
 * output extension is missing, the context is destroyed and a FrameProcessingException is thrown.
 */
package app.effect;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.os.Build;

import app.broadcast.BuildVersion;
import app.broadcast.EglUtil;
import app.broadcast.GlError;
import app.broadcast.MediaUtil;
import app.video.ColorFormat;
import media.FrameProcessingException;
import media.FrameProcessorListener;
import app.video.GlContextProvider;
import mediaitem.ViewProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class EglContextCallable implements Callable {
    /**
     * Format that drives the EGL attributes, the PQ support check, the intermediate format and the
     * output stage.
     */
    public final ColorFormat fallbackFormat;
    public final boolean hdrOutput;
    public final ViewProvider debugViewProvider;
    public final FrameProcessorFactory factory;
    public final ColorFormat primaryFormat;
    public final FrameHandler frameSink;
    public final Executor executor;
    public final Context context;
    public final FrameProcessorListener errorHandler;

    public EglContextCallable(FrameProcessorFactory factory, Context context, ViewProvider debugViewProvider, ColorFormat primaryFormat, ColorFormat fallbackFormat, boolean hdrOutput, FrameHandler frameSink, Executor executor, FrameProcessorListener errorHandler) {
        this.factory = factory;
        this.context = context;
        this.debugViewProvider = debugViewProvider;
        this.primaryFormat = primaryFormat;
        this.fallbackFormat = fallbackFormat;
        this.hdrOutput = hdrOutput;
        this.frameSink = frameSink;
        this.executor = executor;
        this.errorHandler = errorHandler;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws GlError, FrameProcessingException {
        boolean colorTransfersEnabled = this.factory.colorTransfersEnabled;
        GlContextProvider glProvider = this.factory.glContextProvider;
        TextureOutputListener callback = this.factory.callback;
        int maxImages = this.factory.maxImages;
        EGLDisplay display = EglUtil.getDefaultDisplay();
        // The context version is 3 if either format is HDR and 2 otherwise, while the attribute
        // set depends on fallbackFormat alone.
        EGLContext eglContext = glProvider.createContext(display, (ColorFormat.isHdr(this.fallbackFormat) || ColorFormat.isHdr(this.primaryFormat)) ? 3 : 2, ColorFormat.isHdr(this.fallbackFormat) ? MediaUtil.EGL_ATTRIBUTES_HDR : MediaUtil.EGL_ATTRIBUTES_SDR);
        glProvider.bindContext(display, eglContext);
        if (!this.hdrOutput && ColorFormat.isHdr(this.fallbackFormat)) {
            // checkState fails unless the fallback transfer is 6.
            mediabase.Checks.checkState(this.fallbackFormat.colorTransfer == 6);
            int sdkInt = BuildVersion.sdkInt;
            // PQ output needs API 33 and the BT.2020 PQ EGL colorspace extension
            if (sdkInt < Build.VERSION_CODES.TIRAMISU || sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1 || !EglUtil.hasExtension("EGL_EXT_gl_colorspace_bt2020_pq")) {
                // The context created above is destroyed before the exception, so the failure does
                // not leave it alive.
                EglUtil.destroyContext(display, eglContext);
                throw new FrameProcessingException("BT.2020 PQ OpenGL output isn't supported.");
            }
        }
        ColorFormat outputFormat = this.fallbackFormat;
        // The intermediate format copies the fallback's space, range and bit depths but sets the
        // transfer field to 1.
        ColorFormat intermediateFormat = new ColorFormat(outputFormat.colorSpace, outputFormat.colorRange, 1, outputFormat.lumaBitdepth, outputFormat.chromaBitdepth, null);
        // Errors from the switcher reach errorHandler through an ErrorForwardingListener with code
        // 0.
        InputSwitcher eventHandler = new InputSwitcher(this.context, intermediateFormat, glProvider, this.frameSink, this.executor, new ErrorForwardingListener(this.errorHandler, 0), colorTransfersEnabled);
        OutputShaderStage outputStage = new OutputShaderStage(this.context, display, eglContext, this.debugViewProvider, this.fallbackFormat, colorTransfersEnabled, this.hdrOutput, this.frameSink, this.executor, this.errorHandler, callback, maxImages);
        // primaryFormat is always registered as input 1, SDR as input 2 only for a non-HDR
        // primary, and primaryFormat again as input 3 unless its transfer is 2; an HDR primary
        // with transfer 6, for example, gets inputs 1 and 3.
        eventHandler.registerInput(this.primaryFormat, 1);
        if (!ColorFormat.isHdr(this.primaryFormat)) {
            eventHandler.registerInput(ColorFormat.SDR, 2);
        }
        if (this.primaryFormat.colorTransfer != 2) {
            eventHandler.registerInput(this.primaryFormat, 3);
        }
        // The returned processor receives the same display, context and output stage built above.
        return new GlFrameProcessor(this.context, glProvider, display, eglContext, eventHandler, this.frameSink, this.errorHandler, this.executor, outputStage, this.fallbackFormat);
    }
}
