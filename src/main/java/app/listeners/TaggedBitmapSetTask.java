/*
 * Sets a loaded bitmap into an ImageView only if the view's tag still equals the tag captured when
 * the load was requested, so a reused row does not show another item's image. Modes 0 and default
 * do the same; mode 1 also picks the scale type.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.zallarex.screen.recording.app.MainActivity;

public final class TaggedBitmapSetTask implements Runnable {
    public final int mode;
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final Object tag;

    public TaggedBitmapSetTask(Bitmap bitmap, Object tag, ImageView imageView, int mode) {
        this.mode = mode;
        this.bitmap = bitmap;
        this.tag = tag;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Bitmap bitmap = this.bitmap;
        Object tag = this.tag;
        ImageView imageView = this.imageView;
        switch (mode) {
            case 0: {
                // tag must not be null, since equals is called on it; a null bitmap leaves the
                // current image as it is.
                if (bitmap != null && tag.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 1: {
                if (bitmap != null && tag.equals(imageView.getTag())) {
                    // Wider than tall fits the whole image, for example 1920x1080; taller or
                    // square, such as 1080x1920 or 500x500, is cropped to fill.
                    imageView.setScaleType(bitmap.getWidth() > bitmap.getHeight() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            default: {
                if (bitmap != null && tag.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
        }
    }
}
