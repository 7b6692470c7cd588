/*
 * Runs as one Runnable that reads the image behind a content URI and passes it through the given
 * transform. It ends by queuing a mode-0 UiTask, which dismisses the progress dialog and reports
 * the saved URI or null.
 */
package app.listeners;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;

import java.io.InputStream;

/**
 * Loads the source image, applies a {@link BitmapTransform}, saves via
 * {@link RecordingUtils#saveBitmapToGallery}, then posts the result back to the UI thread.
 */
public final class ImageSaveTask implements Runnable {
	public final MainActivity activity;
	public final Uri imageUri;
	public final BitmapTransform transform;
	public final String fileName;
	public final boolean usePng;
	public final AlertDialog progressDialog;
	public final UriActionCallback callback;

	public ImageSaveTask(MainActivity activity, Uri imageUri, BitmapTransform transform,
			String fileName, boolean usePng, AlertDialog progressDialog, UriActionCallback callback) {
		this.activity = activity;
		this.imageUri = imageUri;
		this.transform = transform;
		this.fileName = fileName;
		this.usePng = usePng;
		this.progressDialog = progressDialog;
		this.callback = callback;
	}

	@Override
	public final void run() {
		MainActivity activity = this.activity;
		Uri imageUri = this.imageUri;
		BitmapTransform transform = this.transform;
		String fileName = this.fileName;
		boolean usePng = this.usePng;
		Uri result = null;
		// Catching Throwable also covers OutOfMemoryError from decoding a large image; any failure
		// leaves result null, which UiTask reports as image_save_failed.
		try {
			// Load the full-resolution bitmap.
			Bitmap src = null;
			try (InputStream is = activity.getContentResolver().openInputStream(imageUri)) {
				// openInputStream can return null; the stream is closed before the transform runs.
				if (is != null) src = BitmapFactory.decodeStream(is);
			}
			if (src != null) {
				Bitmap dst = transform.transform(src);
				// A null from the transform skips saving, the same as a failed decode.
				if (dst != null) {
					result = RecordingUtils.saveBitmapToGallery(activity, dst, fileName, usePng);
				}
			}
		} catch (Throwable ignored) {
		}

		// Post result back to the UI thread.
		activity.runOnUiThread(new UiTask(progressDialog, result, activity, callback, fileName, 0));
	}
}
