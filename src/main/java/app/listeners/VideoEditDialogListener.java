/*
 * Handles a choice in a video edit dialog by starting one export of the selected video: a rotation
 * in mode 1, a downscaled re-encode in mode 0, or a mirror in every other mode. Each export gets a
 * name suffix describing the edit and reports through the same callback.
 */
package app.listeners;

import android.content.DialogInterface;
import android.net.Uri;

import com.google.common.collect.ImmutableList;

import de.zallarex.screen.recording.app.MainActivity;

public final class VideoEditDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;
    public final String fileName;
    public final UriActionCallback callback;

    public VideoEditDialogListener(MainActivity activity, Uri uri, String fileName, UriActionCallback callback, int mode) {
        this.mode = mode;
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
        switch (mode) {
            case 1 -> {
                // Index 0 passes 270 degrees with the "rotated-right" suffix, any other index 90
                // with "rotated-left".
                if (which == 0) {
                    RecordingUtils.exportRotatedVideo(activity, uri, fileName, 270, "rotated-right", callback);
                } else {
                    RecordingUtils.exportRotatedVideo(activity, uri, fileName, 90, "rotated-left", callback);
                }
                return;
            }
            case 0 -> {
                // Index 0 keeps 0.75 of each side, 1 keeps 0.5, and any other index 0.35.
                float factor = which == 0 ? 0.75f : (which == 1 ? 0.5f : 0.35f);
                mediaitem.MediaEntry mediaSrc = mediaitem.MediaEntry.fromUri(uri);
                // The clip carries a single scale effect applied equally to both axes.
                transform.EditedItem clip = new transform.EditedItem(mediaSrc, false, new transform.ItemEffects(ImmutableList.of(), ImmutableList.of(new app.effect.ScaleParams(factor, factor, 0f))));
                MainActivity ctx = activity;
                int originalBitrate = RecordingUtils.getVideoBitrate(ctx, uri);
                // Bitrate scales with the pixel area, factor squared, floored at 200,000:
                // 8,000,000 at 0.5 gives 2,000,000, while 1,000,000 at 0.35 gives 122,500 and is
                // raised to 200,000. An unknown bitrate, zero or below, passes 0 on.
                int targetBitrate   = originalBitrate > 0
                        ? Math.max(200_000, Math.round(originalBitrate * factor * factor))
                        : 0;
                RecordingUtils.exportComposition(ctx, clip,
                        RecordingUtils.buildExportFileName(fileName, "compressed"),
                        targetBitrate, callback);
                return;
            }
            default -> {
                // 0 = mirror horizontally (left-right), otherwise vertically (up-down)
                boolean horizontal = (which == 0);
                String  effectSuffix = horizontal ? "mirrored-h" : "mirrored-v";
                RecordingUtils.exportFlippedVideo(activity, uri, fileName, horizontal, effectSuffix, callback);
                return;
            }
        }
    }
}
