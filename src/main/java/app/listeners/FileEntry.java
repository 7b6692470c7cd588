/*
 * Immutable holder that pairs an integer type and a title with a file.
 */
package app.listeners;

import java.io.File;

public final class FileEntry {
	public final int type;
	public final String title;
	public final File file;
	public FileEntry(int type, String title, File file) {
		this.type = type;
		this.title = title;
		this.file = file;
	}
}
