/*
 * Hides a scroll hint indicator once the visible right edge of a scrolled view comes within 2 dp
 * of a threshold, and shows it otherwise.
 */
package app.listeners;

import android.util.DisplayMetrics;
import android.view.View;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    public final int threshold;
    public final DisplayMetrics metrics;
    public final View indicator;

    public ScrollVisibilityListener(int threshold, DisplayMetrics metrics, View indicator) {
        this.threshold = threshold;
        this.metrics = metrics;
        this.indicator = indicator;
    }

    @Override
    public final void onScrollChange(View v, int sx, int sy, int oldX, int oldY) {
        int threshold = this.threshold;
        DisplayMetrics metrics = this.metrics;
        View indicator = this.indicator;
        // Width plus horizontal scroll offset is the content x at the visible right edge; vertical
        // scroll is ignored.
        int maxScroll = v.getWidth() + sx;
        int margin = (int)(metrics.density * 2.0f);
        // With density 3 the margin is 6 px, so for threshold 1000 the indicator hides once the
        // edge reaches 994.
        indicator.setVisibility(maxScroll >= threshold - margin ? View.GONE : View.VISIBLE);
    }
}
