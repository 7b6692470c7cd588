/*
 * Logs the MediaRecorder error codes and posts a ServiceRecoveryTask in its recorder-error mode to
 * the service's uiHandler.
 */
package app.listeners;

import android.media.MediaRecorder;
import android.util.Log;

import de.zallarex.screen.recording.app.ScreenRecordingService;

// Logs MediaRecorder failures and stops recording on the service handler.
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final ScreenRecordingService service;
    public RecorderErrorListener(ScreenRecordingService service) {
        this.service = service;
    }

    @Override
    public final void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Log.w("ScreenRecordingService", "MediaRecorder error what=" + what + " extra=" + extra);
        // Mode 1 selects the stopping branch of ServiceRecoveryTask; posting runs it on the
        // handler's thread rather than inside this callback.
        this.service.uiHandler.post(new ServiceRecoveryTask(this.service, 1));
    }
}
