/*
 * Grabs one frame of a video at a given time and writes it as PNG or JPEG into the Pictures/Screen
 * Recording App folder through MediaStore. It then hands the image URI, with the notify and format
 * flags, to ShareMediaRunnable on the UI thread.
 */
package app.listeners;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import de.zallarex.screen.recording.app.MainActivity;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SaveFrameTask implements Runnable {
	public final MainActivity activity;
	public final Uri videoUri;
	public final long timeMs;
	public final boolean png;
	public final boolean notify;

	public SaveFrameTask(MainActivity activity, Uri videoUri, long timeMs, boolean png, boolean showNotification) {
		this.activity = activity;
		this.videoUri = videoUri;
		this.timeMs = timeMs;
		this.png = png;
		this.notify = showNotification;
	}

	@Override
	public final void run() {
		MainActivity activity = this.activity;
		Uri videoUri = this.videoUri;
		long timeMs = this.timeMs;
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(activity, videoUri);
			// getFrameAtTime takes microseconds, so 2500 ms becomes 2500000; OPTION_CLOSEST
			// decodes the exact frame rather than the nearest sync frame.
			frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
			if (frame == null) {
				// Fallback to any frame if exact position lookup fails
				frame = retriever.getFrameAtTime();
			}
		} catch (Exception ignored) {
		} finally {
			// Released in finally so the retriever's native resources are freed even when
			// setDataSource throws.
			try { retriever.release(); } catch (Exception ignored2) {}
		}

		Bitmap resultFrame = frame;
		boolean usePng = png;
		Uri imgUri = null;
		if (resultFrame != null) {
			// Locale.US keeps the digits of the second-resolution timestamp the same on every
			// device locale.
			String ts = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
			String fileName = "Frame-" + ts + (usePng ? ".png" : ".jpg");
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, usePng ? "image/png" : "image/jpeg");
			try {
				android.graphics.Bitmap.CompressFormat fmt = usePng
						? android.graphics.Bitmap.CompressFormat.PNG
						: android.graphics.Bitmap.CompressFormat.JPEG;
				// PNG is lossless and ignores the quality value; JPEG uses 95.
				int quality = usePng ? 100 : 95;
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Screen Recording App");
				// insert returns null when MediaStore rejects the row, and the output stream is
				// then never opened.
				imgUri = activity.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (imgUri != null) {
					try (OutputStream os = activity.getContentResolver().openOutputStream(imgUri)) {
						if (os != null) resultFrame.compress(fmt, quality, os);
					}
				}
			} catch (Exception ignored) {
				// A failed write leaves no entry behind and passes no image URI on.
				if (imgUri != null) {
					try { activity.getContentResolver().delete(imgUri, null, null); } catch (Exception ignored2) {}
				}
				imgUri = null;
			}
		}
		// imgUri is null when no frame was extracted, or the insert or the write failed, and
		// ShareMediaRunnable receives that null.
		activity.runOnUiThread(new ShareMediaRunnable(activity, imgUri, notify, usePng));
	}
}
