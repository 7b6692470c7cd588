package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.listeners.CaptureClickListener;
import app.listeners.RecordingUtils;

/**
 * Asks for screen-capture consent for one screenshot, then hands the grant to ScreenshotService
 * and removes its own task. A declined prompt shows the retry/close screen.
 */
public class ScreenshotCaptureActivity extends Activity {
    public MediaProjectionManager projectionManager;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(newBase)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers tag where the screenshot was asked for (floatie, notification, tile, widget).
        String source = getIntent() != null ? getIntent().getStringExtra("source") : null;
        RecordingUtils.logEventWithParam("screenshot_shortcut_used", "source", source != null ? source : "shortcut");
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager == null) {
            finishAndRemoveTask();
            return;
        }
        startActivityForResult(RecordingUtils.createCaptureIntent(projectionManager, this), 5432);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 5432) {
            finishAndRemoveTask();
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The grant travels to the service, which needs both the result code and this intent.
            Intent serviceIntent = new Intent(this, ScreenshotService.class);
            serviceIntent.putExtra("result_code", resultCode);
            serviceIntent.putExtra("result_data", data);
            startForegroundService(serviceIntent);
            finishAndRemoveTask();
            return;
        }
        // Capture was declined: the retry/close screen. Retry clears it before the prompt, so it
        // is not in the screenshot.
        setContentView(R.layout.activity_capture_declined);
        findViewById(R.id.declined_retry_button).setOnClickListener(new CaptureClickListener(this, 0));
        findViewById(R.id.declined_close_button).setOnClickListener(new CaptureClickListener(this, 1));
    }
}
