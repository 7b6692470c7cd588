/*
 * Lets the user drag or tap the recording service's floating view. A press records the start
 * position; movement within touchSlop is ignored, so a small wobble still counts as a tap. Once
 * moved, the window follows the finger, and on release the new position is stored in shared
 * preferences; an unmoved release runs clickAction.
 */
package app.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class FloatieDragListener implements View.OnTouchListener {
    public final ScreenRecordingService service;
    public final int touchSlop;
    public final Runnable clickAction;

    /**
     * Window position at ACTION_DOWN; each move is applied relative to it, not accumulated.
     */
    public int startX, startY;
    public float downRawX, downRawY;
    public boolean moved;

    public FloatieDragListener(ScreenRecordingService service, int touchSlop, Runnable clickAction) {
        this.service = service;
        this.touchSlop = touchSlop;
        this.clickAction = clickAction;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        final ScreenRecordingService svc = service;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) svc.floatieView.getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;

                // Slop only gates the first move; after moved is set, small moves follow too. With
                // slop 8, a finger at (5,5) is 7.07 away and ignored.
                if (!moved && Math.hypot(dx, dy) <= touchSlop) return true;
                moved = true;

                // Horizontal offset is applied inverted.
                params.x = startX - (int) dx;
                // The vertical offset follows the finger directly: dragging down 30 px raises
                // params.y by 30.
                params.y = startY + (int) dy;
                // Layout update failures are swallowed so a touch event never crashes the service.
                try { svc.windowManager.updateViewLayout(svc.floatieView, params); }
                catch (Exception ignored) { }
                return true;

            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL:
                if (moved) {
                    // pref_floatie_has_pos is stored with the coordinates so a saved position can
                    // be told apart from none.
                    svc.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit()
                            .putInt("pref_floatie_x", params.x)
                            .putInt("pref_floatie_y", params.y)
                            .putBoolean("pref_floatie_has_pos", true)
                            .apply();
                } else if (clickAction != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Reached only for an unmoved ACTION_UP; a cancel is not treated as a tap.
                    clickAction.run();
                }
                return true;

            // Other actions are not consumed.
            default: return false;
        }
    }
}
