/*
 * Runs one of two recovery steps on the service, selected by mode. Mode 0 reports the problem to
 * the user and tears down the back camera overlay, but only if one exists. Any other mode stops an
 * active recording that is not already stopping.
 */
package app.listeners;

import android.widget.Toast;

import de.zallarex.screen.recording.app.ScreenRecordingService;

// Removes an unavailable second camera view, or stops recording after a recorder error.
public final class ServiceRecoveryTask implements Runnable {
    public final int mode;
    public final ScreenRecordingService service;
    public ServiceRecoveryTask(ScreenRecordingService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (this.service.backFacecamView != null) {
                    this.service.recordIssue("second camera unavailable", 2);
                    ScreenRecordingService screenRecordingService = this.service;
                    Toast.makeText(screenRecordingService, screenRecordingService.getString(2131559046), Toast.LENGTH_LONG).show();
                    this.service.backFacecamShown = false;
                    this.service.releaseBackCamera();
                    if (this.service.backFacecamView != null && this.service.windowManager != null) {
                        // Removal failures are ignored, so the references below are still cleared.
                        try {
                            this.service.windowManager.removeView(this.service.backFacecamView);
                        } catch (Exception ignored) {
                        }
                    }
                    this.service.backFacecamView = null;
                    this.service.backFacecamTexture = null;
                    this.service.backSurfaceTexture = null;
                    return;
                }
                return;
            default:
                // These checks keep a second error from starting another stop while one is in
                // progress or after recording has ended.
                if (!this.service.stopping && ScreenRecordingService.recordingActive) {
                    this.service.stopReason = 5;
                    this.service.stopRecording(false);
                    return;
                }
                return;
        }
    }
}
