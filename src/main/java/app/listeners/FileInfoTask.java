/*
 * Runs one of two jobs chosen by the action code. Action 0 reads the content's byte size through
 * the content resolver and joins it with the formatted duration and the activity's video
 * description into one separated line. It then posts that line to the activity's main handler as a
 * TaskRunnable with code 12. Any other action opens the editor menu at step 2 unless the first
 * panel view exists and is visible.
 */
package app.listeners;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import app.broadcast.TaskRunnable;
import de.zallarex.screen.recording.app.MainActivity;

public final class FileInfoTask implements Runnable {
	public final int action;
	public final MainActivity activity;
	public final Uri uri;
	public final String name;
	public final long duration;
	public FileInfoTask(MainActivity activity, Uri uri, String name, long duration, int action) {
		this.action = action;
		this.activity = activity;
		this.uri = uri;
		this.name = name;
		this.duration = duration;
	}
	@Override
	public void run() {
		switch (action) {
			case 0: {
				MainActivity a = activity;
				Uri mediaUri = uri;
				String displayName = name;
				String fileSize;
				try {
					// Exceptions from the query or from reading the row reach the outer catch,
					// which keeps the size as "-".
					Cursor cursor = a.getContentResolver().query(mediaUri, new String[]{
					OpenableColumns.SIZE
				    }, null, null, null);
					fileSize = "-";
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								long sizeBytes = cursor.getLong(0);
								// A size of zero or less keeps the "-" placeholder instead of a
								// formatted value.
								if (sizeBytes > 0L) {
									fileSize = MainActivity.formatFileSize(sizeBytes);
								}
							}
						} catch (Throwable error) {
							// Closes the cursor before rethrowing and attaches any close failure
							// as suppressed, so the first error is kept.
							try {
								cursor.close();
							} catch (Throwable closeError) { error.addSuppressed(closeError);
							}
							throw error;
						}
						cursor.close();
					}
				} catch (Exception ignored) {
					fileSize = "-";
				}
				String quality = a.describeVideo(mediaUri, displayName);
				// Info line: size, duration and video details, separated
				StringBuilder str = new StringBuilder();
				if (!fileSize.isEmpty()) {
					str.append(fileSize);
				}
				String durationStr = MainActivity.formatDuration(duration);
				if (!durationStr.isEmpty()) {
					MainActivity.appendSeparator(str); str.append(durationStr);
				}
				if (quality != null && !quality.isEmpty()) {
					MainActivity.appendSeparator(str); str.append(quality);
				}
				String info = str.toString();
				a.mainHandler.post(new TaskRunnable(a, 12, info));
				break;
			}
			default: {
				// While the first panel is visible nothing happens, so the editor menu does not
				// open over it.
				if (activity.firstPanelView == null || activity.firstPanelView.getVisibility() != View.VISIBLE) {
					activity.setStep(2);
					activity.showEditorMenu(duration, uri, name);
				}
				break;
			}
		}
	}
}
