/*
 * Updates page indicator dots while a horizontal scroll view moves, marking the container child
 * whose center is nearest the middle of the visible area.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public final class SnapScrollListener implements View.OnScrollChangeListener {
    public final HorizontalScrollView scrollView;
    public final LinearLayout container;
    public final View[] dots;

    public SnapScrollListener(HorizontalScrollView scrollView, LinearLayout container, View[] dots) {
        this.scrollView = scrollView;
        this.container = container;
        this.dots = dots;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Find the child whose center is closest to the visible center
        int center = scrollX + (this.scrollView.getWidth() / 2);
        int nearest = 0;
        int minDist = Integer.MAX_VALUE;
        ViewGroup container = this.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            int childCenter = child.getLeft() + (child.getWidth() / 2);
            int dist = Math.abs(childCenter - center);
            // Strict less-than keeps the earlier child on a tie; an empty container leaves index
            // 0.
            if (dist < minDist) {
                minDist = dist;
                nearest = i;
            }
        }
        RecordingUtils.updateIndicators(dots, nearest);
    }
}
