/*
 * Handles a tap on the service's floating view by launching MainActivity with the
 * SHOW_LAST_RECORDING action and the recording's URI, name and duration as extras, then cancelling
 * the view's animation and hiding the floating view.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

/**
 * Opens MainActivity with the last recording's URI, display name and
 * duration, then hides the floating view.
 */
public final class ShareLastRecordingListener implements View.OnClickListener {

    public final ScreenRecordingService service;
    public final Uri uri;
    public final String displayName;
    public final long durationMs;
    public final View view;

    public ShareLastRecordingListener(ScreenRecordingService service, Uri uri,
                                      String displayName, long durationMs, View view) {
        this.service = service;
        this.uri = uri;
        this.displayName = displayName;
        this.durationMs = durationMs;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        long durationMs = this.durationMs;
        ScreenRecordingService scrRecService = service;
        try {
            Context ctx = scrRecService;
            Intent launch = new Intent(ctx, MainActivity.class)
                    .setAction("de.zallarex.screen.recording.app.SHOW_LAST_RECORDING")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The URI and name extras are added only when non-null, while the duration is always
            // put, so a receiver must allow the first two to be absent.
            if (uri != null) {
                launch.putExtra("de.zallarex.screen.recording.app.LAST_RECORDING_URI", uri.toString());
            }
            if (displayName != null) {
                launch.putExtra("de.zallarex.screen.recording.app.LAST_RECORDING_DISPLAY_NAME", displayName);
            }
            launch.putExtra("de.zallarex.screen.recording.app.LAST_RECORDING_DURATION_MS", durationMs);
            ctx.startActivity(launch);
        } catch (Exception e) {
            // Non-critical
        }
        // Runs after the try, so the floating view is hidden even when starting the activity
        // threw.
        this.view.animate().cancel();
        scrRecService.hideFloatie();
    }
}
