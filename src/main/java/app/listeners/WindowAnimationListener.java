/*
 * Moves the facecam overlay window along a straight line on each animator frame, from the start
 * point to the end point by the animated fraction. Fractions outside 0 to 1 from an overshooting
 * interpolator move it past either end.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class WindowAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScreenRecordingService service;
    public final int startX;
    public final int endX;
    public final int startY;
    public final int endY;

    public WindowAnimationListener(ScreenRecordingService service, int startX, int endX, int startY, int endY) {
        this.service = service;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        int startX = this.startX;
        int endX = this.endX;
        int startY = this.startY;
        int endY = this.endY;

        ScreenRecordingService service = this.service;
        // The animator must yield Float values, as from ValueAnimator.ofFloat; the cast sits
        // outside the try.
        float fraction = (float) anim.getAnimatedValue();

        try {
            WindowManager.LayoutParams updateParams = (WindowManager.LayoutParams) service.facecamView.getLayoutParams();
            if (updateParams == null) return;
            // From x 0 to 200 at fraction 0.25 this gives 50.
            updateParams.x = Math.round(startX + (endX - startX) * fraction);
            updateParams.y = Math.round(startY + (endY - startY) * fraction);
            // Failures, such as a view no longer attached to the window manager, are swallowed, so
            // later frames simply try again.
            service.windowManager.updateViewLayout(service.facecamView, updateParams);
        } catch (Exception ignored) {}
    }
}
