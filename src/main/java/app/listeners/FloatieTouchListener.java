package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import de.zallarex.screen.recording.app.IdleFloatieService;

public final class FloatieTouchListener implements View.OnTouchListener {
	public final IdleFloatieService service;

    public FloatieTouchListener(IdleFloatieService idleFloatieService) {
		this.service = idleFloatieService;
    }

    /**
     * Consumes the event only when it collapses a visible panel; any other action, or a missing or
     * hidden panel, returns false so the touch is passed on.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        IdleFloatieService idleFloatieService = IdleFloatieService.instance;
        IdleFloatieService idleFloatieService2 = this.service;
        idleFloatieService2.getClass();
        // a touch outside the window collapses the open panel
        if (motionEvent.getActionMasked() != 4) {
            return false;
        }
        final View view2 = idleFloatieService2.panelView;
        if (view2 == null || view2.getVisibility() != View.VISIBLE) {
            return false;
        }
        idleFloatieService2.collapsePanel();
        return true;
    }
}
