/*
 * Reacts to the system ending the media projection by asking the recording service to stop, unless
 * the service's stopping flag shows a stop is already running.
 */
package app.listeners;

import android.media.projection.MediaProjection;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final ScreenRecordingService service;

    public ProjectionStopCallback(ScreenRecordingService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        // Ignore the callback while the service is already stopping.
        if (!service.stopping) {
            service.stopRecording(false);
        }
    }
}
