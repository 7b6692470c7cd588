/*
 * When the edge slide ends, shrinks the idle floating window back to its base size, pins it flush
 * to its side, switches the bubble to its peek background and plays a short overshoot pop. It then
 * refreshes the gesture exclusion area to the new size.
 */
package app.listeners;

import android.view.WindowManager;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.R;

public final class FloatieSnapListener extends android.animation.AnimatorListenerAdapter {
    public final IdleFloatieService service;
    public final WindowManager.LayoutParams params;

    public FloatieSnapListener(IdleFloatieService service, WindowManager.LayoutParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        if (service.touchView == null || service.windowManager == null || service.rootView == null) return;
        params.width = service.baseWidth;
        params.height = service.baseHeight;
        int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
        // On the right side, a 1080 px screen and base width 120 give x 960; x is clamped to 0 if
        // the base is wider than the screen.
        params.x = service.onLeftSide ? 0 : Math.max(0, screenWidth - service.baseWidth);
        service.touchView.setBackgroundResource(R.drawable.floatie_bubble_peek);
        try { service.windowManager.updateViewLayout(service.rootView, params); }
        catch (Exception ignored) { }
        // A negative X scale mirrors the bubble on the left side, so the pop runs from ±0.85 to ±1
        // and keeps that mirroring.
        float dir = service.onLeftSide ? -1f : 1f;
        service.touchView.setScaleX(0.85f * dir);
        service.touchView.setScaleY(0.85f);
        service.touchView.animate().scaleX(dir).scaleY(1f).setDuration(180)
                .setInterpolator(new android.view.animation.OvershootInterpolator(2.5f)).start();
        service.applyGestureExclusion(params.width, params.height);
    }
}
