package app.effect;

import android.graphics.SurfaceTexture;

/**
 * Forwards frame-available events from a source {@link SurfaceTexture} to a {@link FrameTextureManager}
 * by posting a task to the {@code frameHandler}.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

  public final FrameTextureManager textureManager;
  public final FrameHandler frameHandler;

  public FrameAvailableListener(FrameTextureManager textureManager, FrameHandler frameHandler) {
    this.textureManager = textureManager;
    this.frameHandler = frameHandler;
  }

  @Override
  public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
    // No frame work happens in this callback; each frame posts a new FrameTask (code 3) to
    // frameHandler.
    FrameTask task = new FrameTask(textureManager, 3);
    frameHandler.post(task);
  }

}
