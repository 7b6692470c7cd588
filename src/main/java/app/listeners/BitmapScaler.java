/*
 * Scales a bitmap by a fixed factor with filtering, rounding each side and keeping it at least one
 * pixel; a factor of 0.5 on 101×3 gives 51×2.
 */
package app.listeners;

import android.graphics.Bitmap;

public final class BitmapScaler implements BitmapTransform {
    public final float scale;

    public BitmapScaler(float scale) {
        this.scale = scale;
    }

    @Override
    public final Bitmap transform(Bitmap bitmap) {
        var source = bitmap;
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
