/*
 * Handles a click on the screenshot capture screen. Depending on the mode fixed at construction,
 * it either clears the activity's content and opens the system screen-capture consent prompt, or
 * ends the whole task, so one class serves two buttons.
 */
package app.listeners;

import android.media.projection.MediaProjectionConfig;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import de.zallarex.screen.recording.app.ScreenshotCaptureActivity;

/**
 * Click listener for ScreenshotCaptureActivity. Mode 0 clears the screen and asks
 * for screen capture consent; any other mode closes the task.
 */
public final class CaptureClickListener implements View.OnClickListener {

    public final int mode;
    public final ScreenshotCaptureActivity activity;

    public CaptureClickListener(ScreenshotCaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                // The views are removed before the prompt so the capture screen's own UI is gone.
                // The type check skips the clearing when the content view is not a ViewGroup.
                View contentView = activity.findViewById(android.R.id.content);
                if (contentView instanceof ViewGroup) {
                    ((ViewGroup) contentView).removeAllViews();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    MediaProjectionConfig config = MediaProjectionConfig.createConfigForDefaultDisplay();
                    // On API 34 and later, the config limits consent to the whole default display.
                    // The request code 5432 is what comes back to the activity along with the
                    // result.
                    activity.startActivityForResult(activity.projectionManager.createScreenCaptureIntent(config), 5432);
                } else {
                    activity.startActivityForResult(activity.projectionManager.createScreenCaptureIntent(), 5432);
                }
                return;
            }
            default: {
                activity.finishAndRemoveTask();
            }
        }
    }

}
