/*
 * Runs one of three updates on a service overlay view: apply the overlay alpha, show the pause
 * indicator and dim the facecam while paused, or clamp a window overlay's x so it stays on screen
 * with a 16 dp margin.
 */
package app.listeners;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ServiceViewUpdateTask implements Runnable {
    public final int mode;
    public final ScreenRecordingService service;
    public final View view;

    public ServiceViewUpdateTask(ScreenRecordingService screenRecordingService, View view, int mode) {
        this.mode = mode;
        this.service = screenRecordingService;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        int visibility = View.VISIBLE;
        ScreenRecordingService screenRecordingService = this.service;
        View view = this.view;
        switch (mode) {
            case 0:
                view.setAlpha(screenRecordingService.overlayAlpha);
                return;
            case 1:
                boolean paused = screenRecordingService.paused;
                if (!paused) {
                    // The view shows only while paused.
                    visibility = View.GONE;
                }
                view.setVisibility(visibility);
                View textureView = screenRecordingService.facecamTexture;
                if (textureView != null) {
                    // The facecam is dimmed to 45% opacity while paused and restored to full
                    // opacity otherwise.
                    textureView.setAlpha(paused ? 0.45f : 1.0f);
                }
                if (paused) {
                    // bringToFront puts the indicator above its siblings while it is shown.
                    view.bringToFront();
                    return;
                }
                return;
            default:
                // A null view does nothing, and so does a missing window manager or missing layout
                // params.
                if (view != null) {
                    if (screenRecordingService.windowManager != null) {
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                        if (layoutParams != null) {
                            DisplayMetrics displayMetrics = screenRecordingService.getResources().getDisplayMetrics();
                            // 16 dp converted to pixels, for example 44 px at density 2.75.
                            int margin = (int) (displayMetrics.density * 16.0f);
                            int width = view.getWidth();
                            // The width is 0 before the first layout, so the measured width is
                            // tried next, and the clamp is skipped if both are 0.
                            if (width <= 0) {
                                width = view.getMeasuredWidth();
                            }
                            if (width <= 0) {
                                Log.d("ScreenRecordingService", "clamp skipped (viewW=0) px=" + layoutParams.x);
                                return;
                            }
                            // Keep the overlay horizontally on screen, a margin away from the edges
                            int clampedX;
                            // Only the horizontal gravity bits count. For CENTER_HORIZONTAL the view is
                            // centered horizontally, so x is an offset from the center.
                            if ((Gravity.getAbsoluteGravity(layoutParams.gravity, screenRecordingService.getResources().getConfiguration().getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                                // With a 1080 px screen, a 200 px view and a 44 px margin,
                                // halfRange is 396, so x 500 becomes 396 and x -600 becomes -396;
                                // a negative halfRange centers the view at 0.
                                int halfRange = ((displayMetrics.widthPixels - width) / 2) - margin;
                                clampedX = halfRange >= 0 ? Math.max(-halfRange, Math.min(layoutParams.x, halfRange)) : 0;
                            } else {
                                // x counts from the anchored edge; with the same numbers maxX is
                                // 836, so x 900 becomes 836 and x 10 becomes 44; when maxX is
                                // below the margin, x is set to the margin.
                                int maxX = (displayMetrics.widthPixels - width) - margin;
                                int max = Math.max(margin, Math.min(layoutParams.x, maxX));
                                clampedX = maxX >= margin ? max : margin;
                            }
                            // The window is updated only when x changed, and any exception from
                            // the update is ignored.
                            if (clampedX != layoutParams.x) {
                                layoutParams.x = clampedX;
                                try {
                                    screenRecordingService.windowManager.updateViewLayout(view, layoutParams);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    return;
                }
                screenRecordingService.getClass();
                return;
        }
    }
}
