package app.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Posted to the UI thread by VideoFrameTask mode 0 with the extracted frame and the video's
 * display size.
 */
public final class ShowBitmapTask implements Runnable {
	public final MainActivity activity;
	public final Bitmap bitmap;
	public final int width;
	public final int height;
	public final boolean zoom;
	public final Uri uri;
	public final String name;
	public final UriActionCallback callback;

	public ShowBitmapTask(MainActivity activity, Bitmap bitmap, int videoWidth, int videoHeight,
			boolean zoom, Uri videoUri, String title, UriActionCallback finalCallback) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.width = videoWidth;
		this.height = videoHeight;
		this.zoom = zoom;
		this.uri = videoUri;
		this.name = title;
		this.callback = finalCallback;
	}

	@Override
	public final void run() {
		MainActivity activity = this.activity;
		Bitmap bitmap = this.bitmap;
		// A null bitmap means frame extraction failed.
		if (bitmap == null) {
			Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
		} else {
			// width and height are the video dimensions, or 16x9 when unknown, not the bitmap's
			// own size. zoom goes to both the dialog and the crop listener.
			activity.showCropDialog(bitmap, width, height, zoom,
				new CropSelectionListener(uri, callback, activity, name, zoom));
		}
	}
}
