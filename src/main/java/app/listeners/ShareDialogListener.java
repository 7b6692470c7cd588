/*
 * Turns a share-dialog choice into an analytics event and a share action for one recording. The
 * index is mapped to a format name and logged as share_completed, then a second switch on the same
 * index shares the video, opens the GIF dialog with the duration, saves a PNG or JPG middle frame,
 * or starts an ActionRunnable of kind 2 on a new thread.
 */
package app.listeners;

import android.content.DialogInterface;
import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Handles the share-format dialog selection for a recording.
 * Case indices: 0=Video, 1=GIF, 2=PNG, 3=JPG, 4=audio.
 */
public final class ShareDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Uri uri;
    public final String displayName;
    public final long durationMs;

    public ShareDialogListener(MainActivity activity, Uri uri, String displayName, long durationMs) {
        this.activity = activity;
        this.uri = uri;
        this.displayName = displayName;
        this.durationMs = durationMs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String format;
        switch (which) {
            case 0:  format = "video"; break;
            case 1:  format = "gif";   break;
            case 2:  format = "png";   break;
            case 3:  format = "jpg";   break;
            case 4:  format = "audio"; break;
            // An index outside 0 to 4 is logged as audio but matches no case in the second switch,
            // so no share action runs.
            default: format = "audio"; break;
        }
        RecordingUtils.logEventWithParam("share_completed", "format", format);
        switch (which) {
            case 0: {
                activity.shareVideo(uri);
                break;
            }
            case 1: {
                activity.showGifDialog(durationMs, uri, displayName);
                break;
            }
            case 2: {
                activity.saveMiddleFrame(uri, true, true);
                break;
            }
            case 3: {
                activity.saveMiddleFrame(uri, false, true);
                break;
            }
            case 4: {
                new Thread(new ActionRunnable(activity, uri, 2)).start();
                break;
            }
        }
    }
}
