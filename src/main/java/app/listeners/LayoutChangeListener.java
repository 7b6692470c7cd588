/*
 * Recomputes the activity's preview transform when the observed view's width or height changes,
 * and ignores layout passes that only move it.
 */
package app.listeners;

import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
	public final MainActivity activity;
	public LayoutChangeListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
		MainActivity a = activity;
		// Only react when the view's size actually changed
		if (r - l == or - ol && b - t == ob - ot) {
			return;
		}
		a.updatePreviewTransform();
	}
}
