/*
 * Moves the idle floating window horizontally to each animated int value, producing the slide to a
 * screen edge. Frames that arrive after the service's root view or window manager is gone are
 * skipped, and layout failures are swallowed.
 */
package app.listeners;

import android.view.WindowManager;

import de.zallarex.screen.recording.app.IdleFloatieService;

public final class FloatieSlideListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final IdleFloatieService service;
    public final WindowManager.LayoutParams params;

    public FloatieSlideListener(IdleFloatieService service, WindowManager.LayoutParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void onAnimationUpdate(android.animation.ValueAnimator animation) {
        if (service.rootView == null || service.windowManager == null) return;
        // The cast needs the animator to produce Integer values, as ValueAnimator.ofInt does.
        int animX = (int) animation.getAnimatedValue();
        params.x = animX;
        try { service.windowManager.updateViewLayout(service.rootView, params); }
        catch (Exception ignored) { }
    }
}
