/*
 * Finishes camera setup once a capture session is configured, for either the dual back camera
 * (kind 0) or the face cam (any other kind). It compares the service's current device field with
 * the device this session was created for; if they differ, the session is closed and dropped.
 * Otherwise the session is stored on the service, and the prepared builder is turned into a
 * repeating request on the matching handler. Configuration failures and request failures are only
 * logged.
 */
package app.listeners;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    // 0: dual back camera, otherwise the face cam
    public final int kind;
    public final ScreenRecordingService service;
    public final CameraDevice device;
    /**
     * Prepared by CameraDeviceCallback with the target surface and autofocus mode; it is built
     * anew on each onConfigured call.
     */
    public final CaptureRequest.Builder builder;

    public CaptureSessionCallback(final ScreenRecordingService service, final CameraDevice device, final CaptureRequest.Builder builder, final int kind) {
        this.kind = kind;
        this.service = service;
        this.device = device;
        this.builder = builder;
    }

    @Override
    public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        // Nothing is cleaned up on failure, so the device stays in the service field.
        switch (this.kind) {
            case 0:
                Log.w("ScreenRecordingService", "Dual back cam session configure failed.");
                return;
            default:
                Log.w("ScreenRecordingService", "Face cam capture session configure failed.");
        }
    }

    @Override
    public final void onConfigured(final CameraCaptureSession session) {
        switch (this.kind) {
            case 0:
                // A mismatch means the device was replaced or cleared after the session was
                // requested, so this session belongs to a stale camera and is closed.
                if (this.service.backFacecamDevice != this.device) {
                    try {
                        session.close();
                    }
                    catch (Exception ex) {}
                    return;
                }
                // The session is stored before the request starts, so it stays reachable on the
                // service even if setRepeatingRequest throws.
                this.service.backFacecamSession = session;
                try {
                    // No capture listener is given, so individual frames are not observed; output
                    // goes only to the request's target surface.
                    session.setRepeatingRequest(this.builder.build(), null, this.service.backFacecamHandler);
                }
                catch (CameraAccessException | IllegalStateException ex2) {
                    Log.w("ScreenRecordingService", "Dual back cam setRepeatingRequest failed: " + ex2);
                }
                return;
            default:
                // Face cam branch, the same as kind 0 but using facecamDevice, facecamSession and
                // facecamHandler.
                if (this.service.facecamDevice != this.device) {
                    try {
                        session.close();
                    }
                    catch (Exception ex3) {}
                    return;
                }
                this.service.facecamSession = session;
                try {
                    session.setRepeatingRequest(this.builder.build(), null, this.service.facecamHandler);
                }
                catch (CameraAccessException | IllegalStateException ex4) {
                    Log.w("ScreenRecordingService", "Face cam setRepeatingRequest failed: " + ex4);
                }
        }
    }
}
