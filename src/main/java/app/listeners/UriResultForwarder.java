/*
 * Turns a chosen destination Uri and label into an export. It clips the stored source Uri to the
 * stored start and end times, then passes the clip, title and a MainAction built from the
 * callback, Uri and label to RecordingUtils.exportComposition.
 */
package app.listeners;

import android.net.Uri;

import actions.MainAction;
import de.zallarex.screen.recording.app.MainActivity;
import transform.EditedItem;

public final class UriResultForwarder implements UriCallback {
    public final MainActivity activity;
    public final UriActionCallback callback;
    /**
     * Fixed at construction, so repeated selections export the same range from the same source.
     */
    public final long endTime;
    public final long startTime;
    public final Uri sourceUri;
    public final String title;

    public UriResultForwarder(MainActivity activity, Uri sourceUri, long startTime, long endTime, String title, UriActionCallback callback) {
        this.activity = activity;
        this.sourceUri = sourceUri;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public final void onUriSelected(Uri uri, String label) {
        EditedItem clipRange = RecordingUtils.createClippedMediaItem(this.sourceUri, this.startTime, this.endTime);
        MainAction mainAction = new MainAction(this.callback, uri, label);
        RecordingUtils.exportComposition(this.activity, clipRange, this.title, 0, mainAction);
    }
}
