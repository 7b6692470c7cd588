/*
 * Collapses the idle floatie panel when a touch lands outside the floatie window.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import de.zallarex.screen.recording.app.IdleFloatieService;

public final class FloatieTouchListener implements View.OnTouchListener {
	public final IdleFloatieService service;

    public FloatieTouchListener(IdleFloatieService service) {
		this.service = service;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        IdleFloatieService service = this.service;
        // Throws NullPointerException right away if no service was given.
        service.getClass();
        // a touch outside the window collapses the open panel
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_OUTSIDE) {
            // Any other touch is left unconsumed for the view's normal handling.
            return false;
        }
        final View panel = service.panelView;
        // When the panel is absent or hidden, outside touches are not consumed.
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        service.collapsePanel();
        // Returning true consumes the outside touch that closed the panel.
        return true;
    }
}
