package app.effect;

import android.graphics.ColorMatrix;
import android.net.Uri;

import com.google.common.collect.ImmutableList;

import app.listeners.ColorMatrixCallback;
import app.listeners.RecordingUtils;
import app.listeners.UriActionCallback;
import de.zallarex.screen.recording.app.MainActivity;
import effect.ColorMatrixEffect;
import mediaitem.MediaEntry;
import transform.EditedItem;
import transform.ItemEffects;

/**
 * The filter picker's result for a video (UiTask mode 3, from the edit-tools list): position 0 is
 * "no filter" and exports nothing; any other filter exports the video through its colour matrix as
 * "<name>-filtered.mp4".
 */
public final class PreviewImageTask implements ColorMatrixCallback {
    public final MainActivity activity;
    public final Uri uri;
    public final String name;
    public final UriActionCallback callback;

    public PreviewImageTask(MainActivity activity, Uri uri, String name, UriActionCallback callback) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void applyMatrix(int position, ColorMatrix colorMatrix) {
        if (position == 0) {
            return;
        }
        ItemEffects effects = new ItemEffects(ImmutableList.of(), ImmutableList.of(new ColorMatrixEffect(colorMatrix.getArray())));
        EditedItem item = new EditedItem(MediaEntry.fromUri(uri), false, effects);
        RecordingUtils.exportComposition(activity, item, RecordingUtils.buildExportFileName(name, "filtered"), 0, callback);
    }
}
