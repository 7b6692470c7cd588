/*
 * Applies a loaded bitmap to an ImageView only if the request that produced it is still the latest
 * one. The caller shares a one-element long array per view, and slot 0 holds the current request
 * stamp. Each setter carries the stamp it was created with and compares the two when it runs. This
 * means a bitmap from an older request is dropped instead of overwriting a newer one.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets the bitmap on the image view if its request is still the current one.
 */
public final class ThumbnailSetter implements Runnable {

    /**
     * Selects the switch branch; each branch, including the default, applies the same stamp check.
     */
    public final int kind;
    public final long timestamp;
    /**
     * A one-element array whose slot 0 holds the stamp of the view's latest request.
     */
    public final long[] timestamps;
    public final ImageView imageView;
    public final Bitmap bitmap;


    public ThumbnailSetter(long timestamp, long[] timestamps, ImageView imageView, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.timestamps = timestamps;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }


    @Override
    public final void run() {
        int kind = this.kind;
        Bitmap bitmap = this.bitmap;
        ImageView imageView = this.imageView;
        long[] timestamps = this.timestamps;
        long timestamp = this.timestamp;
        switch (kind) {
            case 0: {
                // Example: a view is bound with stamp 100 and then rebound with 105 before the
                // first load finishes; the setter carrying 100 then sees 105 in slot 0 and does
                // nothing.
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            case 1: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            case 2: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            case 3: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            case 4: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            case 5: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
            default: {
                if (timestamp == timestamps[0]) imageView.setImageBitmap(bitmap);
                break;
            }
        }
    }
}
