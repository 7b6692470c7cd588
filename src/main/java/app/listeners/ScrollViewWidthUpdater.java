/*
 * Fits an annotation toolbar's horizontal scroll view to the screen. It measures the content's
 * natural width, and when that exceeds the screen width it caps the scroll view at the screen
 * width, adds an end margin and shows a tool arrow wired to scrolling. Finally it pushes the
 * toolbar's layout to the window manager and posts a layout refresh through the service.
 */
package app.listeners;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.HorizontalScrollView;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ScrollViewWidthUpdater implements Runnable {
    public final View container;
    public final DisplayMetrics metrics;
    public final int rightMargin;
    public final int screenWidth;
    public final HorizontalScrollView scrollView;
    public final View toolArrow;
    public final ScreenRecordingService service;

    public ScrollViewWidthUpdater(ScreenRecordingService screenRecordingService, View container, int screenWidth, HorizontalScrollView horizontalScrollView, int rightMargin, View toolArrow, DisplayMetrics displayMetrics) {
        this.service = screenRecordingService;
        this.container = container;
        this.screenWidth = screenWidth;
        this.scrollView = horizontalScrollView;
        this.rightMargin = rightMargin;
        this.toolArrow = toolArrow;
        this.metrics = displayMetrics;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.container;
        // An UNSPECIFIED spec yields the content's natural width regardless of the
        // current constraints.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = view.getMeasuredWidth();
        int screenWidth = this.screenWidth;
        // For example, content 1400 px wide on a 1080 px screen overflows, while content 900 px
        // wide does not.
        boolean overflows = measuredWidth > screenWidth;
        HorizontalScrollView horizontalScrollView = this.scrollView;
        ViewGroup.LayoutParams layoutParams = horizontalScrollView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(overflows ? this.rightMargin : 0);
        }
        if (overflows) {
            layoutParams.width = screenWidth;
        }
        // The params were changed in place, so they are set again to apply them.
        horizontalScrollView.setLayoutParams(layoutParams);
        View arrow = this.toolArrow;
        if (arrow != null) {
            arrow.setVisibility(overflows ? View.VISIBLE : View.GONE);
        }
        if (overflows && arrow != null) {
            // Both listeners get the measured content width and are installed only when the
            // content overflows and an arrow exists.
            horizontalScrollView.setOnScrollChangeListener(new ScrollVisibilityListener(measuredWidth, this.metrics, arrow));
            arrow.setOnClickListener(new ToolClickListener(measuredWidth, 0, horizontalScrollView));
        }
        ScreenRecordingService screenRecordingService = this.service;
        ViewManager windowManager = screenRecordingService.windowManager;
        if (windowManager != null) {
            // updateViewLayout throws if the toolbar is not attached to the window manager; the
            // error is ignored and the refresh below still runs.
            try {
                View toolbar = screenRecordingService.annotationToolbar;
                windowManager.updateViewLayout(toolbar, toolbar.getLayoutParams());
            } catch (Exception ignored) {
            }
        }
        screenRecordingService.postLayoutRefresh(screenRecordingService.annotationToolbar);
    }
}
