/*
 * Names the output after the source and inserts a pending MediaStore video entry. It writes the
 * trimmed stream into that entry through activity.trimAndMux, then clears the pending flag once
 * the descriptor is closed. On any Exception the partial entry is deleted and the message is kept
 * as the error text. Either way, a TrimResultRunnable carrying the success flag, output URI, name
 * and error is posted to the activity's mainHandler.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.callbacks.TrimResultRunnable;

import de.zallarex.screen.recording.app.MainActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a trimmed copy of the source video into a pending MediaStore entry,
 * then posts the result to the main thread.
 */
public final class TrimVideoTask implements Runnable {
    public final AlertDialog dialog;

    public final long endMs;

    public final MainActivity activity;

    public final String sourceName;

    public final Uri sourceUri;

    public final long startMs;

    public TrimVideoTask(MainActivity activity, String sourceName, Uri sourceUri, long startMs, long endMs,
            AlertDialog dialog) {
        super();
        this.activity = activity;
        this.sourceName = sourceName;
        this.sourceUri = sourceUri;
        this.startMs = startMs;
        this.endMs = endMs;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Uri sourceUri = this.sourceUri;
        long startMs = this.startMs;
        long endMs = this.endMs;
        MainActivity activity = this.activity;
        String sourceName = this.sourceName;
        String outName = "untitled-trimmed.mp4";
        Uri outUri = null;
        ParcelFileDescriptor outPfd = null;
        String error;
        boolean success;
        try {
            try {
                // A name ending in .mp4 keeps its stem, so clip.mp4 becomes clip-trimmed.mp4; a
                // null or other name gets a timestamped name instead.
                if (sourceName != null && sourceName.endsWith(".mp4")) {
                    outName = sourceName.substring(0, sourceName.length() - 4) + "-trimmed.mp4";
                } else {
                    // The time uses hyphens rather than colons, and Locale.US keeps the digits
                    // ASCII.
                    outName = "screen-recording-trimmed-"
                            + new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
                }

                ContentValues values = new ContentValues();
                values.put("_display_name", outName);
                values.put("mime_type", "video/mp4");
                values.put("relative_path", Environment.DIRECTORY_MOVIES + "/Screen Recording App");
                // Setting is_pending to 1 keeps the entry hidden from other apps until it is
                // cleared after writing.
                values.put("is_pending", Integer.valueOf(1));
                outUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (outUri == null) {
                    throw new IOException("Could not create output file in MediaStore.");
                }

                outPfd = activity.getContentResolver().openFileDescriptor(outUri, "w");
                if (outPfd == null) {
                    throw new IOException("Could not open output file descriptor.");
                }

                FileDescriptor fd = outPfd.getFileDescriptor();
                // Millisecond bounds become microseconds, so 1500 ms is passed as 1,500,000.
                activity.trimAndMux(sourceUri, fd, startMs * 1000L, endMs * 1000L);
                // The descriptor is closed before the entry is published, then nulled so the error
                // paths do not close it a second time.
                outPfd.close();
                outPfd = null;

                // Publish the finished entry
                ContentValues published = new ContentValues();
                published.put("is_pending", Integer.valueOf(0));
                activity.getContentResolver().update(outUri, published, null, null);
                error = null;
                success = true;
            } catch (Exception e) {
                // A null exception message is replaced, so the error text is never null on
                // failure.
                error = e.getMessage() != null ? e.getMessage() : "Unknown error";
                Log.e("TrimVideo", "Trim failed", e);
                if (outUri != null) {
                    try {
                        // The failed entry is removed so no partial video remains; a failing
                        // delete is ignored.
                        activity.getContentResolver().delete(outUri, null, null);
                    } catch (Exception ignored) {
                    }
                }
                if (outPfd != null) {
                    try {
                        outPfd.close();
                    } catch (Exception ignored) {
                    }
                }
                success = false;
            }
        } catch (Throwable t) {
            // Reached only by throwables the inner catch misses, such as Errors. The descriptor is
            // closed and the throwable rethrown, so no result is posted.
            if (outPfd != null) {
                try {
                    outPfd.close();
                } catch (Exception ignored) {
                }
            }
            throw t;
        }

        // On failure, outUri still holds the deleted entry's URI, or null if the insert itself
        // failed.
        activity.mainHandler.post(new TrimResultRunnable(activity, dialog, success, outUri, outName, error));
    }
}
