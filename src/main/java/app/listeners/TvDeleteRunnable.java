/*
 * Removes every screen recording the TV activity can reach and then reloads its list, using two
 * passes of the same class. Mode 0 deletes MediaStore videos in the app's Movies folder and .mp4
 * files in the secondary external app directories, then posts a new instance with mode 1 to the UI
 * thread. Any other mode just calls loadRecordings.
 */
package app.listeners;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.zallarex.screen.recording.app.TvActivity;

import java.io.File;
import java.util.Locale;

public final class TvDeleteRunnable implements Runnable {
    public final TvActivity activity;
    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                TvActivity tvActivity = this.activity;
                tvActivity.loadRecordings();
                return;
            }
            case 0: {
                break;
            }
        }
        TvActivity tvActivity = this.activity;
        try {
            // Only rows whose relative_path equals the app folder are selected, and each is
            // deleted through a content Uri built from its _id.
            Cursor c = tvActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "relative_path=?", new String[]{"Movies/Screen Recording App/"}, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        Uri item = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                        // A failed delete of one item is ignored, so the loop goes on with the
                        // rest.
                        try {
                            tvActivity.getContentResolver().delete(item, null, null);
                        } catch (Exception ignored) {}
                    }
                } catch (Throwable c1) {
                    try {
                        c.close();
                    } catch (Throwable throwable2) {
                        c1.addSuppressed(throwable2);
                    }
                    throw c1;
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
        File[] dirs = tvActivity.getExternalFilesDirs(null);
        // Starting at index 1 skips the first entry of getExternalFilesDirs, which is the primary
        // external directory, and walks the rest. Null entries and missing directories are
        // skipped.
        for (int i = 1; dirs != null && i < dirs.length; ++i) {
            File f = dirs[i];
            if (f == null || !f.exists()) continue;
            File[] files = f.listFiles();
            if (files == null) continue;
            for (File file : files) {
                // Only plain files whose lower-cased name ends in .mp4 are removed, and
                // subdirectories are not searched.
                if (!file.isFile() || !file.getName().toLowerCase(Locale.US).endsWith(".mp4")) continue;
                try {
                    file.delete();
                } catch (Exception ignored) {}
            }
        }
        // Mode 1 reloads the list on the UI thread once every deletion has been attempted.
        this.activity.runOnUiThread(new TvDeleteRunnable(this.activity, 1));
    }

    public TvDeleteRunnable(TvActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
