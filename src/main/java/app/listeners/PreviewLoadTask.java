/*
 * Mode 0 decodes a thumbnail sized from 192 dp and hands it, with URI and name, to a mode-4
 * BackgroundTask on the UI thread. Any other mode removes a custom recording, refreshes the list
 * and shows a toast.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import app.events.BackgroundTask;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

public final class PreviewLoadTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final Uri uri;
	public final String displayName;

	public PreviewLoadTask(MainActivity activity, Uri uri, String displayName, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.uri = uri;
		this.displayName = displayName;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				MainActivity activity = this.activity;
				int baseSize = activity.dpToPx(192);
				Uri uri = this.uri;
				Bitmap thumb = activity.decodeSampledBitmap(uri, baseSize);
				activity.runOnUiThread(new BackgroundTask(activity, thumb, uri, displayName, 4));
				break;
			}
			default: {
				MainActivity activity = this.activity;
				// This branch shows a Toast directly, so it must run on a thread with a Looper,
				// normally the UI thread.
				activity.removeCustomRecording(uri);
				activity.refreshRecordings();
				Toast.makeText(activity, activity.getString(R.string.custom_file_removed, (Object) displayName), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
