/*
 * Moves the collapsed floating control up and down the screen, or expands it when it is tapped
 * rather than dragged. A press records the raw y and the window's y and clears the moved flag.
 * Moves beyond 8 px set the flag, and from then on the window is pinned to x 0 and follows the
 * finger vertically. On release or cancel, a drag stores the new y in preferences, while a tap
 * calls setFloatieCollapsed(false).
 */
package app.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class FloatieMiniDragListener implements View.OnTouchListener {
    public final ScreenRecordingService service;

    public FloatieMiniDragListener(ScreenRecordingService service) {
        this.service = service;
    }

    /**
     * Gesture state is written on each press and read by the later move and release events of the
     * same gesture.
     */
    public int startParamY;
    public float startRawY;
    public boolean moved;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ScreenRecordingService service = this.service;
        if (service.floatieView == null || service.windowManager == null) {
            return false;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.floatieView.getLayoutParams();
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    int deltaY = (int) (event.getRawY() - startRawY);
                    // The 8 px threshold separates a tap from a drag: a delta of 5 leaves the
                    // window still, while 12 moves it to the start y plus 12. Once set, moved
                    // stays true for the rest of the gesture, even if the finger returns.
                    if (Math.abs(deltaY) > 8) {
                        this.moved = true;
                    }
                    if (this.moved) {
                        layoutParams.x = 0;
                        layoutParams.y = startParamY + deltaY;
                        
                        try {
                            service.windowManager.updateViewLayout(service.floatieView, layoutParams);
                        } catch (Exception e) {
                            // Ignored
                        }
                    }
                    return true;
                }
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            }
            if (this.moved) {
                service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit()
                        .putInt("pref_floatie_min_y", layoutParams.y)
                        .apply();
                return true;
            }
            // A cancel without movement also expands the control.
            service.setFloatieCollapsed(false);
            return true;
        }
        startRawY = event.getRawY();
        this.startParamY = layoutParams.y;
        this.moved = false;
        return true;
    }
}
