package app.listeners;

import java.io.File;

public final class FileEntry {
	public final int position;
	public final String title;
	public final File file;
	public FileEntry(int position, String title, File file) {
		this.position = position;
		this.title = title;
		this.file = file;
	}
}
