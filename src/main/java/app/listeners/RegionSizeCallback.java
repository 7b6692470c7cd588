/*
 * Serves two callers with one set of fields. As a SizeChangeListener it writes the selected
 * region's size into the selection screen's info text, including the size as a percentage of the
 * target. As n_2 it scores a codec by how far its supported size is from the target. The type of
 * owner depends on which use the object was built for, so calling the other method fails its cast.
 */
package app.listeners;

import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.util.Size;

import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.RegionSelectorView;
import k0.n_2;
import k0.t_2;

/**
 * owner is a RegionSelectionActivity when updating the label, and the MIME type string when c()
 * scores a codec.
 */
public final class RegionSizeCallback implements SizeChangeListener, n_2 {
    public final Object owner;
    public final int targetHeight;
    public final int targetWidth;

    public RegionSizeCallback(int targetWidth, int targetHeight, Object owner) {
        this.owner = owner;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public void updateSizeLabel(Rect rect) {
        RegionSelectionActivity activity = (RegionSelectionActivity) this.owner;
        if (activity.infoText == null) {
            return;
        }
        int width = rect.width();
        int height = rect.height();
        int i = this.targetWidth;
        // Rounded percentage of the target; a target of zero or less gives 0 instead of dividing
        // by it. For example, a width of 960 against a target of 1920 gives 50.
        int widthPercent = i > 0 ? Math.round((width * 100.0f) / i) : 0;
        int i2 = this.targetHeight;
        int heightPercent = i2 > 0 ? Math.round((height * 100.0f) / i2) : 0;
        String string = activity.getString(2131558916, Integer.valueOf(widthPercent), Integer.valueOf(width),
                Integer.valueOf(heightPercent), Integer.valueOf(height), Integer.valueOf(rect.top),
                Integer.valueOf(rect.left));
        RegionSelectorView selectorView = activity.selectorView;
        RectF selection = selectorView.selection;
        // Append a hint when the selection has shrunk to its minimum size
        String text = selection.width() <= selectorView.minWidth + 0.5f
                || selection.height() <= selectorView.minHeight + 0.5f
                ? string + "\n" + activity.getString(2131558914)
                : string;
        activity.infoText.setText(text);
    }

    @Override // k0.n_2
    public final int c(MediaCodecInfo mediaCodecInfo) {
        String mimeType = (String) this.owner;
        int width = this.targetWidth;
        int height = this.targetHeight;
        Size size = t_2.f(mediaCodecInfo, mimeType, width, height);
        // A null size gets Integer.MAX_VALUE, the worst score possible.
        if (size == null) {
            return Integer.MAX_VALUE;
        }
        // Score is the absolute difference in pixel count. For example, 1280×720 against a
        // 1920×1080 target gives |921,600 − 2,073,600| = 1,152,000.
        return Math.abs((size.getHeight() * size.getWidth()) - (width * height));
    }
}
