/*
 * Mode 0 reads a frame and the video's displayed dimensions and queues a ShowBitmapTask, so the
 * crop dialog works in the video's aspect. Mode 1 opens the crop dialog sized to the bitmap
 * itself, with a RecordingResultCallback. payload holds the callback or the bitmap, and flag holds
 * showSave or usePng, depending on which constructor built the task.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import app.callbacks.RecordingResultCallback;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

// Mode 0 extracts a preview frame from a video and posts it back to the UI thread;
// mode 1 shows the preview dialog for an already loaded bitmap.
public final class VideoFrameTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final Uri uri;
	public final boolean flag;
	public final String label;
	public final Object payload;

	// Frame extraction mode
	public VideoFrameTask(Uri uri, UriActionCallback callback, MainActivity activity, String label, boolean showSave) {
		this.mode = 0;
		this.activity = activity;
		this.uri = uri;
		this.flag = showSave;
		this.label = label;
		this.payload = callback;
	}

	// Bitmap preview mode
	public VideoFrameTask(MainActivity activity, Bitmap bitmap, boolean usePng, Uri videoUri, String title) {
		this.mode = 1;
		this.activity = activity;
		this.payload = bitmap;
		this.flag = usePng;
		this.uri = videoUri;
		this.label = title;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				MainActivity activity = this.activity;
				Uri uri = this.uri;
				UriActionCallback callback = (UriActionCallback) payload;
				// 16x9 stays when the size metadata is missing or any step throws, and bitmap may
				// then be null.
				Bitmap bitmap = null; int w = 16, h = 9;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(activity, uri);
					long dur = MainActivity.parseLongOrZero(
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					// Seeks to a tenth of the duration, in microseconds; e.g. 60000 ms gives
					// 6000000, and a duration parsed as 0 gives 0.
					long t = Math.max(0L, dur / 10) * 1000;
					// OPTION_CLOSEST_SYNC takes the nearest sync frame, which decodes faster than
					// an exact frame.
					bitmap = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					if (bitmap == null) bitmap = retriever.getFrameAtTime();
					bitmap = MainActivity.applyVideoRotation(bitmap, retriever);
					int vw = MainActivity.parseIntOrZero(
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					int vh = MainActivity.parseIntOrZero(
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					int rotation = MainActivity.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					// Rotation 90 or 270 swaps the stored size; e.g. 1920x1080 at 90 becomes
					// 1080x1920.
					if (rotation == 90 || rotation == 270) { int tmp = vw; vw = vh; vh = tmp; }
					if (vw > 0 && vh > 0) { w = vw; h = vh; }
				} catch (Exception ignored) {
				} finally {
					// Released in finally so native resources are freed on every path.
					try { retriever.release(); } catch (Exception ignored) {}
				}
				activity.runOnUiThread(new ShowBitmapTask(
						activity, bitmap, w, h, flag, uri, label, callback));
				break;
			}
			default: {
				Bitmap bitmap = (Bitmap) payload;
				MainActivity activity = this.activity;
				if (bitmap == null) {
					Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
				} else {
					// flag is passed both to the dialog and to the callback.
					activity.showCropDialog(bitmap, bitmap.getWidth(), bitmap.getHeight(), flag,
							new RecordingResultCallback(activity, uri, label, flag));
				}
				break;
			}
		}
	}
}
