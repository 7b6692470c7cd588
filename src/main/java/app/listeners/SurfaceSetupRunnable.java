/*
 * Sets up a region-crop renderer's EGL context, GL state and viewport on whatever thread runs it,
 * then marks the renderer running. These steps run in a fixed order: EGL before GL, and the frame
 * listener is attached only after the viewport is set. A runtime failure is not thrown; it is
 * stored in the caller-shared errorHolder slot.
 */
package app.listeners;

import android.view.Surface;

public final class SurfaceSetupRunnable implements Runnable {

    public final RegionCropRenderer renderer;
    public final Surface surface;
    public final Object[] errorHolder;
    public final int left, top, right, bottom, width, height;

    public SurfaceSetupRunnable(RegionCropRenderer renderer, Surface surface, int left, int top, int right, int bottom, int width, int height, Object[] errorHolder) {
        this.renderer = renderer;
        this.surface = surface;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run() {
        try {
            renderer.initEgl(surface);
            renderer.initGl();
            renderer.setViewportMatrix(left, top, right, bottom, width, height);

            // Register callback that fires on every new frame
            renderer.surfaceTexture.setOnFrameAvailableListener(
                    new FrameAvailableListener(renderer), renderer.renderHandler);

            // Set last, so running is true only when every step above succeeded.
            renderer.running = true;
        } catch (RuntimeException e) {
            errorHolder[0] = e;
        }
    }
}
