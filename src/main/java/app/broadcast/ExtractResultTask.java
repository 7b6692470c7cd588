/*
 * Finishes an audio extraction on the UI thread: run drops the result if the activity is finishing
 * or destroyed, turns result 0 into a notice, and otherwise asks copyToMusic for a content URI.
 * copyToMusic creates a MediaStore entry under Music/Screen Recording App with the file's name,
 * streams audioFile into it, and removes the entry again if a step throws. A null URI from either
 * path ends in the failure toast; otherwise the URI goes to a share chooser.
 */
package app.broadcast;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Posted on the UI thread by ActionRunnable mode 2 (kind 1) once the audio of a recording has been
 * extracted into audioFile. result 1: the m4a is copied into the Music collection and shared;
 * 0: the recording has no audio; -1: the extraction failed.
 */
public final class ExtractResultTask implements Runnable {
    public final int result;
    public final int kind;
    public final MainActivity activity;
    public final File audioFile;

    public ExtractResultTask(int result, int kind, MainActivity activity, File audioFile) {
        this.result = result;
        this.kind = kind;
        this.activity = activity;
        this.audioFile = audioFile;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        // Extraction runs in the background, so the activity may be gone by now; toasts and the
        // chooser are then skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (result == 0) {
            Toast.makeText(activity, R.string.audio_extract_none, Toast.LENGTH_LONG).show();
            return;
        }
        // Any result other than 0 or 1, such as -1, skips the copy and leaves audioUri null, so it
        // gets the same toast as a failed copy.
        Uri audioUri = result == 1 ? copyToMusic() : null;
        if (audioUri == null) {
            Toast.makeText(activity, R.string.audio_extract_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, audioUri);
        // The grant lets the receiving app read this content URI without needing storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_audio)));
    }

    /** The shared copy lives in Music so that the receiving app can read it; null on a failure. */
    public Uri copyToMusic() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, audioFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Screen Recording App");
        Uri uri = null;
        try {
            // A null from insert means no entry was created, so there is nothing to delete.
            uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(audioFile); OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[65536];
                int count;
                // Copies in 64 KiB chunks until read returns -1 at end of file.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return uri;
        } catch (Exception e) {
            // A half-written entry is deleted so no broken file stays in the Music collection.
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }
}
