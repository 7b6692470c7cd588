/*
 * Runs an export for the main screen and then passes the resulting Uri to the UI thread through
 * runOnUiThread. Kind 0 exports the map's entries under "Screenshots" and reports with
 * ActionRunnable kind 1. Any other kind uses "Recordings" and kind 3. The LinkedHashMap keeps its
 * insertion order for exportEntries.
 */
package app.listeners;

import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.LinkedHashMap;

public final class ZipExportTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final LinkedHashMap map;

    public ZipExportTask(MainActivity activity, LinkedHashMap map, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.map = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Uri screenshotsUri = mainActivity.exportEntries(this.map, "Screenshots");
                mainActivity.runOnUiThread(new ActionRunnable(mainActivity, screenshotsUri, 1));
                return;
            default:
                Uri recordingsUri = mainActivity.exportEntries(this.map, "Recordings");
                mainActivity.runOnUiThread(new ActionRunnable(mainActivity, recordingsUri, 3));
                return;
        }
    }
}
