package app.listeners;

import android.graphics.Bitmap;

/**
 * Transforms a full-size bitmap into the output bitmap that should be saved
 * (used by {@link ImageSaveTask}).
 */
public interface BitmapTransform {
	/** Returns the transformed bitmap. */
	Bitmap transform(Bitmap full);
}
