package app.listeners;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import de.zallarex.screen.recording.app.MainActivity;
import effect.OutputSize;

/**
 * Crops or zooms a video to the selected rectangle and exports the result.
 */
public final class CropSelectionListener implements BoundsCallback {

    public final MainActivity activity;
    public final Uri uri;
    public final String name;
    public final boolean zoom;
    public final UriActionCallback callback;

    public CropSelectionListener(Uri uri, UriActionCallback callback, MainActivity activity, String name, boolean zoom) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
        this.zoom = zoom;
        this.callback = callback;
    }

    @Override
    public void onBoundsChanged(float xFrac, float yFrac, float wFrac, float hFrac) {
        MainActivity activity = this.activity;
        // Probe the source video.
        int[] videoSize = RecordingUtils.getVideoSize(activity, uri);
        if (videoSize == null) {
            android.widget.Toast.makeText(activity, 2131558636, android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        // Convert fractional UV rectangle to NDC. NDC origin is the center
        // (-1..+1 each axis); top-left of the texture is +y, so flip the y.
        float ndcLeft = xFrac * 2.0f - 1.0f;
        // Example: xFrac 0.25 and wFrac 0.5 give left -0.5 and right 0.5.
        float ndcRight = (xFrac + wFrac) * 2.0f - 1.0f;
        float ndcTop = 1.0f - yFrac * 2.0f;
        // Example: yFrac 0.1 and hFrac 0.2 give top 0.8 and bottom 0.4, so bottom stays below top
        // after the flip.
        float ndcBottom = 1.0f - (yFrac + hFrac) * 2.0f;

        // Round the output size down to even values, at least 2.
        int outW = zoom ? videoSize[0] : Math.round(wFrac * videoSize[0]);
        int outH = zoom ? videoSize[1] : Math.round(hFrac * videoSize[1]);
        // Example: 721 becomes 720 and 1 becomes 2, so neither dimension is odd or zero.
        int evenOutW = Math.max(2, (outW / 2) * 2);
        int evenOutH = Math.max(2, (outH / 2) * 2);

        ImmutableList effect = ImmutableList.of();
        ImmutableList effList = ImmutableList.of(
                new E.i_2(ndcLeft, ndcRight, ndcBottom, ndcTop),
                OutputSize.of(evenOutW, evenOutH));
        transform.ItemEffects effects = new transform.ItemEffects(effect, effList);

        mediaitem.MediaEntry src = mediaitem.MediaEntry.fromUri(uri);
        transform.EditedItem mediaItem = new transform.EditedItem(src, false, effects);

        // The suffix keeps zoomed and cropped exports from sharing a name.
        String suffix = zoom ? "zoomed" : "cropped";
        String outName = RecordingUtils.buildExportFileName(name, suffix);

        RecordingUtils.exportComposition(activity, mediaItem, outName, 0, callback);
    }

}
