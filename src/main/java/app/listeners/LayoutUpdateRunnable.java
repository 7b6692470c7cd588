/*
 * Fits a bitmap centred inside a crop overlay view, then sets the overlay's image bounds, its
 * aspect lock and a starting crop rectangle before redrawing. The crop starts 10% inside the image
 * on each side; when the ratio is locked it is shrunk to the ratio and centred on the image.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class LayoutUpdateRunnable implements Runnable {

    public final Bitmap bitmap;
    public final CropOverlayView view;
    public final float aspectRatio;
    public final boolean keepRatio;

    public LayoutUpdateRunnable(CropOverlayView view, Bitmap bitmap, boolean keepRatio, float aspectRatio) {
        this.view = view;
        this.bitmap = bitmap;
        this.keepRatio = keepRatio;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public final void run() {
        RectF rect;
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Before layout, or with an empty bitmap, the bounds fall back to the whole view, which
        // may be 0 by 0.
        if (viewWidth <= 0 || viewHeight <= 0 || bmpWidth <= 0 || bmpHeight <= 0) {
            rect = new RectF(0, 0, viewWidth, viewHeight);
        } else {
            // Fit-centre scaling: a 1000x800 view and a 2000x1000 bitmap give scale 0.5, a
            // 1000x500 image and bounds (0,150,1000,650).
            float scale = Math.min((float) viewWidth / bmpWidth, (float) viewHeight / bmpHeight);
            float scaledWidth = bmpWidth * scale;
            float scaledHeight = bmpHeight * scale;
            float l = (viewWidth - scaledWidth) / 2f;
            float t = (viewHeight - scaledHeight) / 2f;
            rect = new RectF(l, t, l + scaledWidth, t + scaledHeight);
        }
        view.bounds.set(rect);
        view.lockAspect = keepRatio;
        // A ratio of zero or less becomes 1, which keeps the divisions below away from zero.
        view.aspectRatio = (aspectRatio > 0f) ? aspectRatio : 1.0f;

        // With those bounds the inset is 100 by 50, so the crop is (100,200,900,600).
        float insetX = rect.width() * 0.1f;
        float insetY = rect.height() * 0.1f;
        RectF cropRect = new RectF(
                rect.left + insetX, rect.top + insetY,
                rect.right - insetX, rect.bottom - insetY
        );

        if (view.lockAspect) {
            float cropWidth = cropRect.width();
            float cropHeight = cropWidth / view.aspectRatio;
            // The full width is tried first, and the height wins if it does not fit: at ratio 1,
            // 800 high is too tall, so the crop becomes 400x400 centred at (500,400), which is
            // (300,200,700,600).
            if (cropHeight > cropRect.height()) {
                cropHeight = cropRect.height();
                cropWidth = cropHeight * view.aspectRatio;
            }
            float cx = rect.centerX();
            float cy = rect.centerY();
            cropRect.set(
                    cx - cropWidth / 2f, cy - cropHeight / 2f,
                    cx + cropWidth / 2f, cy + cropHeight / 2f
            );
        }
        view.cropRect.set(cropRect);
        view.invalidate();
    }
}
