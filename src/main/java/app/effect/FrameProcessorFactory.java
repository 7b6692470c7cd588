package app.effect;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.broadcast.BuildVersion;
import mediabase.Checks;
import app.broadcast.NamedThreadFactory;
import events.FrameListener;
import app.video.ColorFormat;
import mediaitem.ViewProvider;
import media.FrameProcessorListener;
import media.FrameProcessingException;
import app.video.GlContextProvider;

/** Creates {@link FrameProcessor} instances on a dedicated executor. */
public final class FrameProcessorFactory {

  public ExecutorService executor;
  public TextureOutputListener callback;
  public int maxImages;
  public GlContextProvider glContextProvider;
  public boolean colorTransfersEnabled;

  public FrameProcessorFactory() {
    colorTransfersEnabled = true;
  }

  /**
   * Builds a separate factory with the same field values, except that a null glContextProvider
   * becomes a new GlContextProvider(). The copy is otherwise independent of this instance.
   */
  public FrameProcessorFactory copy() {
    boolean colorTransfersEnabled = this.colorTransfersEnabled;
    GlContextProvider glContextProvider =
        this.glContextProvider == null
            ? new GlContextProvider()
            : this.glContextProvider;
    ExecutorService executor = this.executor;
    TextureOutputListener callback = this.callback;
    int maxImages = this.maxImages;

    // The int constructor leaves colorTransfersEnabled false, so every field is assigned explicitly below.
    FrameProcessorFactory factory = new FrameProcessorFactory(0);
    factory.colorTransfersEnabled = colorTransfersEnabled;
    factory.glContextProvider = glContextProvider;
    factory.executor = executor;
    factory.callback = callback;
    factory.maxImages = maxImages;

    return factory;
  }

  public FrameProcessor createProcessor(
      Context context,
      ViewProvider effects,
      ColorFormat inputColorInfo,
      ColorFormat outputColorInfo,
      boolean releaseFramesAutomatically,
      FrameListener listener,
      FrameProcessorListener errorHandler)
      throws FrameProcessingException {
    // Both color infos must be valid and must not use transfer value 1. Any failed check throws
    // before a thread or executor is created.
    Checks.checkArgument(inputColorInfo.isValid());
    Checks.checkArgument(inputColorInfo.colorTransfer != 1);
    Checks.checkArgument(outputColorInfo.isValid());
    Checks.checkArgument(outputColorInfo.colorTransfer != 1);
    // HDR input or output is accepted only when colorTransfersEnabled is true.
    if (ColorFormat.isHdr(inputColorInfo) || ColorFormat.isHdr(outputColorInfo)) {
      Checks.checkArgument(colorTransfersEnabled);
    }
    if (inputColorInfo.colorSpace != outputColorInfo.colorSpace
        || ColorFormat.isHdr(inputColorInfo) != ColorFormat.isHdr(outputColorInfo)) {
      // Differing input and output color info is only accepted for this one conversion.
      Checks.checkArgument(inputColorInfo.colorSpace == 6);
      Checks.checkArgument(outputColorInfo.colorSpace != 6);
      Checks.checkArgument(ColorFormat.isHdr(inputColorInfo));
      Checks.checkArgument(outputColorInfo.colorTransfer == 10);
    }

    // When no executor is supplied, a single-thread executor is created here. The flag tells the
    // FrameHandler that this method, not the caller, created it.
    ExecutorService effectsThreadExecutorService = executor;
    boolean mustReleaseEffectsThreadProvidedExecutorService = false;
    if (effectsThreadExecutorService == null) {
      mustReleaseEffectsThreadProvidedExecutorService = true;
      int sdkInt = BuildVersion.sdkInt;
      effectsThreadExecutorService =
          Executors.newSingleThreadExecutor(
              new NamedThreadFactory(
                  "Effect:DefaultVideoFrameProcessor:GlThread",
                  1));
    }

    FrameHandler effectsFrameHandler =
        new FrameHandler(
            effectsThreadExecutorService,
            mustReleaseEffectsThreadProvidedExecutorService,
            new ErrorForwardingListener(errorHandler, 1));

    // The processor is built on the executor's thread. This call blocks until that task finishes.
    Future<?> defaultVideoFrameProcessorFuture =
        effectsThreadExecutorService.submit(
            new EglContextCallable(this, context, effects, inputColorInfo, outputColorInfo, releaseFramesAutomatically, effectsFrameHandler, listener, errorHandler));

    try {
      return (FrameProcessor) defaultVideoFrameProcessorFuture.get();
    } catch (ExecutionException e) {
      // An executor created here is shut down, so its thread does not outlive the failure.
      if (mustReleaseEffectsThreadProvidedExecutorService) {
        effectsThreadExecutorService.shutdown();
      }
      throw new FrameProcessingException(e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping, so callers can still see the interruption.
      Thread.currentThread().interrupt();
      throw new FrameProcessingException(e);
    }
  }

  public FrameProcessorFactory(int ignored) {}
}
