/*
 * Moves the service's floating facecam window with one finger and shares state with
 * ScreenRecordingService. It writes the view's WindowManager.LayoutParams, clears facecamSnapped
 * while moving, and asks the service for slot size, button size and a clamped position when
 * snapping. Every event first goes to the shared ScaleGestureDetector, so pinch and drag run
 * through one listener. The fields are per-gesture state that ACTION_DOWN resets, so each move is
 * measured from that down event.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import de.zallarex.screen.recording.app.ScreenRecordingService;

/*
 * Touch-drag listener for the floating facecam window.
 * On ACTION_DOWN: records the starting pointer and view position.
 * On ACTION_MOVE: updates WindowManager.LayoutParams x/y once the pointer moved more than 4 px.
 * On ACTION_UP / ACTION_CANCEL after a single-finger drag: starts a 220 ms OvershootInterpolator(1.4)
 * ValueAnimator that snaps the window to the nearer horizontal screen edge.
 */
public final class FacecamDragListener implements View.OnTouchListener {

	/**
	 * Window position and screen-space pointer at ACTION_DOWN; each move adds the total pointer
	 * offset to these instead of stepping, so rounding does not accumulate.
	 */
	public int   startX, startY;
	public float startRawX, startRawY;
	public boolean dragged;
	public boolean multiTouch;
	public final ScreenRecordingService service;
	public final ScaleGestureDetector scaleDetector;

	public FacecamDragListener(ScreenRecordingService s, ScaleGestureDetector sd) {
		service = s; scaleDetector = sd;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		if (service.facecamView == null || service.windowManager == null) return false;
		scaleDetector.onTouchEvent(ev);
		if (ev.getPointerCount() > 1) multiTouch = true;
		WindowManager.LayoutParams lp =
			(WindowManager.LayoutParams) service.facecamView.getLayoutParams();
		int action = ev.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX = lp.x; startY = lp.y;
				startRawX = ev.getRawX(); startRawY = ev.getRawY();
				dragged = false; multiTouch = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (multiTouch) return true;
				// Raw coordinates are screen-based; view-relative ones would shift as the window
				// itself moves under the finger.
				int dx = (int) (ev.getRawX() - startRawX);
				int dy = (int) (ev.getRawY() - startRawY);
				// Once either axis passes 4 px, dragged stays true until the next ACTION_DOWN;
				// e.g. dx 3 and dy -5 start the drag.
				if (Math.abs(dx) > 4 || Math.abs(dy) > 4) dragged = true;
				if (dragged) {
					lp.x = startX + dx; lp.y = startY + dy;
					service.facecamSnapped = false;
					try { service.windowManager.updateViewLayout(service.facecamView, lp); }
					catch (Exception ignored) {}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragged && !multiTouch && service.facecamView != null && service.windowManager != null) {
					WindowManager.LayoutParams params =
						(WindowManager.LayoutParams) service.facecamView.getLayoutParams();
					if (params == null) break;
					DisplayMetrics dm = service.getResources().getDisplayMetrics();
					final int margin = (int) (16 * dm.density);
					final int winW  = service.getFacecamSlotSize();
					final int btnSz  = service.getButtonSize();
					// The edge targets may lie partly off screen by the button size; e.g. density
					// 2, width 1080, slot 300 and button 40 give -8 or 788, and a window at x 100
					// (centre 250) goes left.
					int snapStartX = margin - btnSz;
					int snapEndX   = dm.widthPixels - winW - margin + btnSz;
					int snapWinCX = params.x + winW / 2;
					int startXCurr = (snapWinCX < dm.widthPixels / 2) ? snapStartX : snapEndX;
					// Only the y from the service's clamp is used; x is the chosen edge.
					int startYCurr = service.clampFacecamPosition(params.x, params.y)[1];
					final int startX0 = params.x, startY0 = params.y;
					final int startXF = startXCurr, startYF = startYCurr;
					// 220 ms OvershootInterpolator(1.4) ValueAnimator — spring snap on release.
					final ValueAnimator snapAnim = ValueAnimator.ofFloat(0f, 1f);
					snapAnim.setDuration(220);
					snapAnim.setInterpolator(new OvershootInterpolator(1.4f));
					snapAnim.addUpdateListener(new WindowAnimationListener(service, startX0, startXF, startY0, startYF));
					snapAnim.addListener(new ServicePositionAnimListener(service, startXF, startYF));
					snapAnim.start();
				}
				break;
			default:
				return false;
		}
		// ACTION_UP and ACTION_CANCEL report the event as consumed only when a drag happened.
		return dragged;
	}
}
