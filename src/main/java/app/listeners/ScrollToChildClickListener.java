package app.listeners;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Scrolls a {@link HorizontalScrollView} so that the child view at {@code index} within a
 * {@link LinearLayout} is visible, offset by {@code offset} pixels from the left edge.
 * Reads the child position at tap-time.
 * Also calls {@link RecordingUtils#updateIndicators} to update the tab indicators.
 */
public final class ScrollToChildClickListener implements View.OnClickListener {
	public final LinearLayout container;
	public final int index;
	public final int offset;
	public final HorizontalScrollView scrollView;
	public final View[] tabs;

	public ScrollToChildClickListener(LinearLayout container, int index, int offset,
			HorizontalScrollView scrollView, View[] tabs) {
		this.container = container;
		this.index = index;
		this.offset = offset;
		this.scrollView = scrollView;
		this.tabs = tabs;
	}

	@Override
	public final void onClick(View v) {
		// An index outside the container yields null, so nothing scrolls and the indicators stay
		// unchanged.
		View child = container.getChildAt(index);
		if (child == null) return;
		// Example: child left 300, offset 48, scrolls to 252. Children nearer than offset clamp to
		// 0.
		int x = Math.max(0, child.getLeft() - offset);
		scrollView.smoothScrollTo(x, 0);
		RecordingUtils.updateIndicators(tabs, index);
	}
}
