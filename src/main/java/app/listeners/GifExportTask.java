/*
 * Runs off the UI thread in one of two roles set by the constructor. With the first constructor,
 * modes 0 to 6 decode one video frame at timeUs, sized width by height, and post it to an
 * ImageView through ThumbnailSetter. The second constructor always sets mode 7, which writes the
 * recording as a GIF into a new MediaStore image entry and reports success or failure on the UI
 * thread. Two fields change meaning between the roles.
 */
package app.listeners;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import de.zallarex.screen.recording.app.MainActivity;

import app.events.BackgroundTask;
import export.RetryTask;

import java.io.Serializable;

/**
 * Background task. Modes 0-6 load a video frame and hand it to a thumbnail view;
 * mode 7 exports the recording as a GIF into MediaStore.
 */
public final class GifExportTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final Uri uri;
    public final long timeUs;
    public final int width;
    public final int height;
    public final long delay;
    /**
     * Holds the long[] ids in frame modes and the String file name in GIF mode; run casts it
     * according to mode.
     */
    public final Serializable name;
    /**
     * Holds the target ImageView in frame modes and the progress AlertDialog in GIF mode.
     */
    public final KeyEvent.Callback alertDialog;

    public GifExportTask(MainActivity activity, Uri uri, long timeUs, int width, int height, long delay, long[] ids, ImageView imageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
        this.timeUs = timeUs;
        this.width = width;
        this.height = height;
        this.delay = delay;
        this.name = ids;
        this.alertDialog = imageView;
    }

    public GifExportTask(MainActivity activity, String name, Uri uri, long timeUs, long delay, int width, AlertDialog alertDialog, int height) {
        this.mode = 7;
        this.activity = activity;
        this.name = name;
        this.uri = uri;
        this.timeUs = timeUs;
        this.delay = delay;
        this.width = width;
        this.alertDialog = alertDialog;
        this.height = height;
    }

    @Override
    public void run() {
        // Each frame mode passes its own result mode to ThumbnailSetter; for example, mode 1
        // passes 3 and mode 3 passes 1. Mode 7 and any unlisted value fall through to the export
        // below.
        switch (mode) {
            case 0:
                showFrame(0);
                return;
            case 1:
                showFrame(3);
                return;
            case 2:
                showFrame(2);
                return;
            case 3:
                showFrame(1);
                return;
            case 4:
                showFrame(5);
                return;
            case 5:
                showFrame(4);
                return;
            case 6:
                showFrame(6);
                return;
            default:
                break;
        }

        String name = (String) this.name;
        AlertDialog alertDialog = (AlertDialog) this.alertDialog;
        String tsGif = "screen-recording-" + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(new java.util.Date()) + ".gif";
        // For example, "clip.mp4" or "clip.MP4" becomes "clip.gif", while null or a name without
        // an .mp4 ending gets a name of the form screen-recording-yyyyMMdd-HHmmss.gif.
        final String notifGifName = (name != null && name.toLowerCase().endsWith(".mp4"))
                ? name.substring(0, name.length() - 4) + ".gif" : tsGif;

        android.net.Uri tmpUri = null;
        java.io.OutputStream tmpOut = null;
        try {
            android.content.ContentValues tmpCv = new android.content.ContentValues();
            tmpCv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, notifGifName);
            tmpCv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            tmpCv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Screen Recording App/");
            // The entry is created before encoding so the GIF is written straight into it. A null
            // URI or stream becomes an IOException, so the catch block handles it like any other
            // failure.
            tmpUri = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmpCv);
            if (tmpUri == null) throw new java.io.IOException("MediaStore insert returned null");
            tmpOut = activity.getContentResolver().openOutputStream(tmpUri);
            if (tmpOut == null) throw new java.io.IOException("Could not open output stream");
            activity.exportGif(tmpOut, uri, timeUs, delay, width, new RetryTask(activity, height, alertDialog));
            try { tmpOut.close(); } catch (Exception ignored) {}
            // Nulling the stream after closing it keeps the catch block from closing it a second
            // time if posting to the UI fails.
            tmpOut = null;
            activity.runOnUiThread(new BackgroundTask(activity, alertDialog, notifGifName, tmpUri, 5));
        } catch (Exception ex) {
            // A cancel is recognized only by the exact message "cancelled-by-user". It is not
            // logged, but it still takes the cleanup path, which deletes the half-written
            // MediaStore entry so no broken GIF is left behind.
            boolean userCancelled = "cancelled-by-user".equals(ex.getMessage());
            if (!userCancelled) android.util.Log.e("GifExport", "Failed", ex);
            try { if (tmpOut != null) tmpOut.close(); } catch (Exception ignored) {}
            if (tmpUri != null) try { activity.getContentResolver().delete(tmpUri, null, null); } catch (Exception ignored2) {}
            String errMsg = ex.getMessage() != null ? ex.getMessage() : "unknown";
            activity.runOnUiThread(new ActivityTask(activity, alertDialog, userCancelled, errMsg, 1));
        }
    }

    private void showFrame(int resultMode) {
        long[] ids = (long[]) name;
        ImageView imageView = (ImageView) alertDialog;
        Bitmap bitmap = activity.loadVideoFrame(uri, timeUs, width, height);
        // When no frame can be decoded, nothing is posted and the ImageView stays as it was.
        if (bitmap != null) {
            activity.runOnUiThread(new ThumbnailSetter(delay, ids, imageView, bitmap, resultMode));
        }
    }

}
