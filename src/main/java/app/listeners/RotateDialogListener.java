/*
 * Handles a choice in an image edit dialog by starting a background save of the edited image, with
 * the choice index selecting the edit and the suffix passed along for the output.
 */
package app.listeners;

import android.content.DialogInterface;
import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;

public final class RotateDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;
    public final String fileName;
    public final UriActionCallback callback;

    public RotateDialogListener(MainActivity activity, Uri uri, String fileName, UriActionCallback callback, int uriMode) {
        this.mode = uriMode;
        this.activity = activity;
        this.uri = uri;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        Uri uri               = this.uri;
        String fileName       = this.fileName;
        UriActionCallback callback = this.callback;
        // Mode 0 is the compression dialog; every other mode is the rotate/flip dialog.
        switch (mode) {
            default -> {
                // Index 0 gives 90 degrees, 1 gives 270, 2 gives 180, and any other index,
                // including a fourth entry, gives a flip instead of a rotation.
                switch (which) {
                    case 0  -> RecordingUtils.saveImageInBackground(activity, uri, fileName, "rotated-right",       true, new editing.RotateOp(90),  callback);
                    case 1  -> RecordingUtils.saveImageInBackground(activity, uri, fileName, "rotated-left",        true, new editing.RotateOp(270), callback);
                    case 2  -> RecordingUtils.saveImageInBackground(activity, uri, fileName, "rotated-upside-down", true, new editing.RotateOp(180), callback);
                    default -> RecordingUtils.saveImageInBackground(activity, uri, fileName, "flipped-left-right",  true, new editing.FlipOp(22),    callback);
                }
                return;
            }
            case 0 -> {
                // Index 0 keeps 0.75 of the size, 1 keeps 0.5, and any other index falls back to
                // 0.35.
                float scale = which == 0 ? 0.75f : (which == 1 ? 0.5f : 0.35f);
                RecordingUtils.saveImageInBackground(activity, uri, fileName, "compressed", false, new BitmapScaler(scale), callback);
                return;
            }
        }
    }
}
