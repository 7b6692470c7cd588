/*
 * Mutable record of one recording: URI, title, times, size, duration.
 */
package app.listeners;

import android.net.Uri;

public final class RecordingEntry {
	public Uri contentUri;
	public String title;
	public long createdMs;
	public long modifiedMs;
	public long sizeBytes;
	public long durationMs;
}
