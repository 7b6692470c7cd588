/*
 * Lets the user drag the annotation toolbar overlay window by touch and remembers where it was
 * left. A press records the pointer's raw screen position and the window's x and y. Each move adds
 * the raw pointer offset to those starting values and relays out the window. Release or cancel
 * stores the final x and y, with a has-position flag, in the app's preferences.
 */
package app.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class AnnoToolbarDragListener implements View.OnTouchListener {
    public final ScreenRecordingService service;

    public AnnoToolbarDragListener(ScreenRecordingService service) {
        this.service = service;
    }

    public float startRawX;
    public float startRawY;
    public int startParamX;
    public int startParamY;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ScreenRecordingService service = this.service;
        // Without the toolbar or the window manager the gesture is not consumed.
        if (service.annotationToolbar == null || service.windowManager == null) {
            return false;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.annotationToolbar.getLayoutParams();
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // Raw coordinates are used because the view moves with the window, so
                    // view-relative ones would shift under the finger. For example, start x 100
                    // with raw x going from 300 to 350 gives x 150.
                    layoutParams.x = startParamX + ((int) (event.getRawX() - startRawX));
                    layoutParams.y = startParamY + ((int) (event.getRawY() - startRawY));
                    // A failed relayout is ignored and the move is still consumed.
                    try {
                        service.windowManager.updateViewLayout(service.annotationToolbar, layoutParams);
                    } catch (Exception error) {
                    }
                    return true;
                }
                // Actions other than down, move, up and cancel are not consumed.
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            }
            service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putInt("pref_anno_toolbar_x", layoutParams.x).putInt("pref_anno_toolbar_y", layoutParams.y).putBoolean("pref_anno_toolbar_has_pos", true).apply();
            return true;
        }
        startParamX = layoutParams.x;
        startParamY = layoutParams.y;
        startRawX = event.getRawX();
        startRawY = event.getRawY();
        return true;
    }
}
