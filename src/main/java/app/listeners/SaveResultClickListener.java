/*
 * Handles a click in a dialog about one saved recording's URI, with mode choosing the action:
 * delete it with skipTrashPending set, open it or save a frame, share it as a GIF, or share the
 * video through the activity.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import app.util.ToastHelper;

public final class SaveResultClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;

    public SaveResultClickListener(MainActivity mainActivity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Uri uri = this.uri;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // The flag is raised before deleteRecording is called.
                mainActivity.skipTrashPending = true;
                mainActivity.deleteRecording(null, uri);
                return;
            case 1: {
                mainActivity.getClass();
                // which 0 logs "video", 1 logs "png", and any other value, negative button codes
                // included, logs "jpg".
                RecordingUtils.logEventWithParam("save_completed", "format", which == 0 ? "video" : which == 1 ? "png" : "jpg");
                if (which != 0) {
                    // A non-zero choice saves the middle frame, passing true only for choice 1,
                    // and returns before the accessibility check below.
                    mainActivity.saveMiddleFrame(uri, which == 1, false);
                    return;
                }
                // Inaccessible media shows a message instead of starting a viewer.
                if (!MainActivity.isUriAccessible(mainActivity, uri)) {
                    mainActivity.showMediaUnavailable(null);
                    return;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "video/mp4");
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                    // the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mainActivity.startActivity(intent);
                    RecordingUtils.logEventWithoutParams("summary_open_gallery");
                    return;
                } catch (Exception e) {
                    ToastHelper.show(mainActivity, 2131559073, mainActivity, Toast.LENGTH_SHORT);
                    return;
                }
            }
            case 2: {
                mainActivity.getClass();
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/gif");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    // The flag grants the chosen target read access to the shared URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A chooser is shown, so the user picks the target app each time.
                    mainActivity.startActivity(Intent.createChooser(shareIntent, mainActivity.getString(2131558495)));
                    return;
                } catch (Exception e) {
                    ToastHelper.show(mainActivity, 2131559078, mainActivity, Toast.LENGTH_SHORT);
                    return;
                }
            }
            default: {
                // Any mode other than 0, 1 or 2 shares the video.
                mainActivity.shareVideo(uri);
                return;
            }
        }
    }
}
