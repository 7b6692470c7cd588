package app.listeners;

import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.Locale;

/**
 * Periodic or one-shot UI work on MainActivity, chosen by kind. Repeating kinds repost themselves
 * on mainHandler.
 */
public final class StatusTicker implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public StatusTicker(MainActivity activity, int type) {
        this.kind = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int type = this.kind;
        MainActivity container = activity;
        switch (type) {
            case 0: {
                // The wobble repeats only while the banner divider is visible.
                // Once a check fails, no repost is made and the chain stops.
                if (container.previewContainer != null && container.bannerDivider != null && container.bannerDivider.getVisibility() == View.VISIBLE) {
                    // Rotations in degrees, played over 620 ms and then repeated every 4200 ms.
                    float[] rotations = {0.0f, -11.0f, 11.0f, -6.0f, 6.0f, 0.0f};
                    ObjectAnimator animator = ObjectAnimator.ofFloat(container.previewContainer, View.ROTATION, rotations);
                    animator.setDuration(620L);
                    animator.start();
                    container.mainHandler.postDelayed(this, 4200L);
                }
                break;
            }
            case 1: {
                // Skipped while the intro is active.
                if (!container.isIntroActive) {
                    try {
                        WindowManager windowManager = (WindowManager) container.getSystemService("window");
                        if (windowManager != null) {
                            View bannerView = container.getLayoutInflater().inflate(2131296285, null);
                            bannerView.setOnClickListener(new MainMenuClickListener(container, 3));
                            // Full-width application overlay window with translucent pixel
                            // format.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                            // Top gravity; y then places the banner just below the status
                            // bar, or 24 dp down if the system dimension is not found.
                            params.gravity = Gravity.TOP;
                            int statusBarResId = container.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            params.y = statusBarResId > 0 ? container.getResources().getDimensionPixelSize(statusBarResId) : container.dpToPx(24);
                            // Added fully transparent, then faded in over 180 ms.
                            bannerView.setAlpha(0.0f);
                            windowManager.addView(bannerView, params);
                            bannerView.animate().alpha(1.0f).setDuration(180L).start();
                            container.topOverlayView = bannerView;
                        }
                    } catch (Throwable e) {
                        // Any Throwable, including from addView, leaves topOverlayView null.
                        container.topOverlayView = null;
                    }
                }
                break;
            }
            case 2: {
                // Labels update only while busy with a known start time and not paused.
                // Elapsed time is clamped to 0.
                if (container.busy && !container.paused && container.recordingStartMs > 0L) {
                    long elapsed = SystemClock.elapsedRealtime() - container.recordingStartMs;
                    elapsed = Math.max(0L, elapsed);
                    container.elapsedLabel.setText(MainActivity.formatDuration(elapsed));
                    if (container.sizeEstimateLabel != null && container.recordingBitrate > 0) {
                        // recordingBitrate is treated as bits per second. For example, 8,000,000
                        // gives 1,000,000 B/s, about 57 MB/min, and 30000 ms elapsed gives
                        // 30,000,000 bytes. Locale.US keeps the number format fixed.
                        double byteRate = container.recordingBitrate / 8.0;
                        double megabytesPerMinute = byteRate / 1024.0 / 1024.0 * 60.0;
                        String ratio = String.format(Locale.US, "%.0f MB/min", megabytesPerMinute);
                        container.sizeEstimateLabel.setText(container.getString(2131558954, MainActivity.formatFileSize((long) (elapsed * byteRate / 1000.0)), ratio));
                        container.sizeEstimateLabel.setVisibility(View.VISIBLE);
                    }
                }
                // Reposts every second whether or not the labels were updated.
                container.mainHandler.postDelayed(this, 1000L);
                break;
            }
            case 3: {
                MainActivity.periodicUpdate(container);
                // Reposts every 250 ms unconditionally.
                container.mainHandler.postDelayed(this, 250L);
                break;
            }
            default: {
                // One-shot, with no repost.
                container.updatePreviewTransform();
                break;
            }
        }
    }
}
