/*
 * Attaches a mirroring virtual display to the screenshot service's media projection, rendering
 * into the service's ImageReader surface. It reads mediaProjection and imageReader from the
 * service and stores the created display back into the service's virtualDisplay field. If either
 * input is missing it returns without doing anything. If creation throws, it logs the error and
 * posts ScreenshotStopTask code 0 to the main looper.
 */
package app.listeners;

import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.zallarex.screen.recording.app.ScreenshotService;

/**
 * Creates the screenshot virtual display on the service's image reader.
 */
public final class VirtualDisplayCreator implements Runnable {

    public final ScreenshotService service;
    public final int width;
    public final int height;
    public final int densityDpi;


    public VirtualDisplayCreator(ScreenshotService service, int width, int height, int densityDpi) {
        this.service = service;
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
    }


    @Override
    public final void run() {
        ScreenshotService owner = this.service;
        android.media.projection.MediaProjection p = owner.mediaProjection;
        android.media.ImageReader r = owner.imageReader;
        // Returns silently if either is missing, leaving virtualDisplay unchanged.
        if (p == null || r == null) return;
        try {
            // AUTO_MIRROR mirrors the default display's content; the null callback and handler
            // mean no display state events are received.
            owner.virtualDisplay = p.createVirtualDisplay(
                    "ScreenshotCapture", width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    r.getSurface(), null, null);
        } catch (Exception e) {
            Log.e("ScreenshotService", "VirtualDisplay setup failed", e);
            // Nothing to capture without a virtual display; stop on the main thread.
            new Handler(Looper.getMainLooper()).post(new ScreenshotStopTask(owner, 0));
        }
    }
}
