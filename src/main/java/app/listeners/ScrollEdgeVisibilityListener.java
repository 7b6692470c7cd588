/*
 * Toggles two edge views as the view scrolls horizontally, using a pixel threshold so that an edge
 * counts as reached slightly before the very end.
 */
package app.listeners;

import android.view.View;

// Hides each edge view once the scroll has reached the matching end.
public final class ScrollEdgeVisibilityListener implements View.OnScrollChangeListener {
    public final int threshold;
    public final int contentWidth;
    public final View firstView;
    public final View secondView;

    public ScrollEdgeVisibilityListener(int threshold, int contentWidth, View firstView, View secondView) {
        this.threshold = threshold;
        this.contentWidth = contentWidth;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        boolean startReached = scrollX <= this.threshold;
        // The end counts as reached once scrollX plus the view width comes within threshold of
        // contentWidth. With contentWidth 1000, threshold 20 and width 400, that happens from
        // scrollX 580.
        boolean endReached = (this.contentWidth - threshold) - view.getWidth() <= scrollX;
        View firstView = this.firstView;
        // Either view may be null and is then skipped.
        if (firstView != null) {
            // firstView hides at the end, secondView at the start.
            int visibility = (!endReached) ? View.VISIBLE : View.GONE;
            firstView.setVisibility(visibility);
        }
        View secondView = this.secondView;
        if (secondView != null) {
            int secondVisibility = (!startReached) ? View.VISIBLE : View.GONE;
            secondView.setVisibility(secondVisibility);
        }
    }
}
