/*
 * Saves the first frame an ImageReader delivers as a screenshot through the service, then posts
 * the result to the main thread. Once the service's captured flag is set, later frames return at
 * once.
 */
package app.listeners;

import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.zallarex.screen.recording.app.ScreenshotService;

import app.broadcast.TaskRunnable;

public final class ScreenshotImageListener implements ImageReader.OnImageAvailableListener {

    public final ScreenshotService service;
    public final int width;
    public final int height;

    public ScreenshotImageListener(ScreenshotService service, int width, int height) {
        this.service = service;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        int w = this.width;
        int h = this.height;
        ScreenshotService svc = this.service;
        if (svc.captured) return;
        Image img = null;
        try {
            img = imageReader.acquireLatestImage();
            if (img == null) return;
            Uri imageUri = svc.saveImage(img, w, h);
            // The flag is set only after saveImage succeeds. A failed save posts
            // ScreenshotStopTask instead and leaves the flag unset, so a later frame could still
            // be tried.
            svc.captured = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TaskRunnable(svc, 21, imageUri));
        } catch (Exception e) {
            Log.e("ScreenshotService", "Capture failed", e);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ScreenshotStopTask(svc, 1));
        } finally {
            // Closing hands the buffer back to the reader, whose limited image queue would
            // otherwise fill up.
            if (img != null) img.close();
        }
    }
}
