package app.listeners;

import android.graphics.Rect;

/**
 * Told by RegionSelectorView when the selection changes; implemented by RegionSizeCallback.
 */
public interface SizeChangeListener {
    void updateSizeLabel(Rect rect);
}
