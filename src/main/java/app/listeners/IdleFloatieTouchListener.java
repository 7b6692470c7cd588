/*
 * Drives the idle floating bubble: a tap launches TileLaunchActivity, a hold schedules a
 * long-press task, and a drag moves the window, then snaps it to the nearer screen edge. A press
 * cancels any running size animation and posts the long-press task after the system timeout;
 * passing the touch slop starts a drag, cancels that task and grows the window to a square of
 * expandedHeight around its centre. A release after dragging saves y and side and starts a slide
 * whose update and end listeners move and then shrink the window; a release without dragging
 * launches the activity unless longPressed is set.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.TileLaunchActivity;

public final class IdleFloatieTouchListener implements View.OnTouchListener {
    public final IdleFloatieService service;
    public final int touchSlop;
    public final long longPressTimeout;
    /**
     * Main-looper handler on which the long-press task is posted and removed.
     */
    public final android.os.Handler handler;

    /**
     * Reset when a drag starts, so offsets are measured from that moment and the window does not
     * jump after it expands.
     */
    public float downRawX, downRawY;
    public app.effect.DispatchRunnable longPressTask;
    public boolean dragging;
    public boolean longPressed;
    public int startX, startY;

    public IdleFloatieTouchListener(IdleFloatieService service) {
        this.service = service;
        this.touchSlop = android.view.ViewConfiguration.get(service).getScaledTouchSlop();
        this.longPressTimeout = android.view.ViewConfiguration.getLongPressTimeout();
        this.handler = new android.os.Handler(android.os.Looper.getMainLooper());
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // With no window to move, the touch is not consumed.
        if (service.rootView == null || service.windowManager == null)
            return false;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.rootView.getLayoutParams();
        android.util.DisplayMetrics dm = service.getResources().getDisplayMetrics();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelled so a running slide does not keep overwriting params.x while the new
                // touch is handled.
                if (service.sizeAnimator != null) service.sizeAnimator.cancel();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                longPressed = false;
                // Kept in a field so a move past the slop or a release can remove it.
                handler.postDelayed(longPressTask = new app.effect.DispatchRunnable(6, this), longPressTimeout);
                return true;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                if (!dragging) {
                    // Distance from the press point; a finger 6,8 away is 10 px, which starts a
                    // drag only if the slop is below 10.
                    if (Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        handler.removeCallbacks(longPressTask);
                        int expandedSize = service.expandedHeight;
                        if (expandedSize > 0) {
                            // Shifting by half the growth keeps the centre fixed: width 120
                            // expanding to 160 moves x left by 20.
                            params.x -= (expandedSize - params.width) / 2;
                            params.y -= (expandedSize - params.height) / 2;
                            params.width = expandedSize;
                            params.height = expandedSize;
                        }
                        if (service.touchView != null) {
                            service.touchView.setBackgroundResource(R.drawable.floatie_bubble_idle);
                            service.touchView.setScaleX(1f);
                        }
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        try { service.windowManager.updateViewLayout(service.rootView, params); }
                                catch (Exception ignored) { }
                        // The event that starts a drag only expands the window; movement begins
                        // with the next event.
                        return true;
                    }
                    // Movement still within the slop is consumed without change.
                    return true;
                }
                // Keeps the window fully on screen: a 1080 px wide display and a 160 px window
                // allow x from 0 to 920.
                int maxX = Math.max(0, dm.widthPixels - params.width);
                int maxY = Math.max(0, dm.heightPixels - params.height);
                params.x = Math.max(0, Math.min(maxX, startX + dx));
                params.y = Math.max(0, Math.min(maxY, startY + dy));
                try { service.windowManager.updateViewLayout(service.rootView, params); }
                catch (Exception ignored) { }
                return true;

            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL:
                // The long-press task is removed on every release or cancel.
                handler.removeCallbacks(longPressTask);
                if (dragging) {
                    int finalMaxX = Math.max(0, dm.widthPixels - params.width);
                    // The side is chosen by the window's centre: x 400 and width 160 on 1080 px
                    // give centre 480, below 540, so left.
                    service.onLeftSide = (params.x + params.width / 2) < dm.widthPixels / 2;
                    // Only y and the side are saved; x follows from the side.
                    service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("pref_idle_floatie_y", params.y)
                            .putInt("pref_idle_floatie_side", service.onLeftSide ? 1 : 0)
                            .apply();
                    // This target uses the expanded width; FloatieSnapListener places x again from
                    // the base width when the slide ends.
                    int targetX = service.onLeftSide ? 0 : finalMaxX;
                    if (service.sizeAnimator != null) service.sizeAnimator.cancel();
                    service.sizeAnimator = ValueAnimator.ofInt(params.x, targetX);
                    service.sizeAnimator.setDuration(230);
                    service.sizeAnimator.setInterpolator(new DecelerateInterpolator(1.7f));
                    service.sizeAnimator.addUpdateListener(new FloatieSlideListener(service, params));
                    service.sizeAnimator.addListener(new FloatieSnapListener(service, params));
                    service.sizeAnimator.start();
                    return true;
                }
                // A cancel or a release after a long press launches nothing.
                if (!longPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(service, TileLaunchActivity.class);
                    intent.putExtra("source", "floatie");
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    service.startActivity(intent);
                }
                return true;

            default:
                return false;
        }
    }
}
