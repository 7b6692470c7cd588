/*
 * Handles an opened camera for one of two slots in ScreenRecordingService: the dual back camera
 * (kind 0) or the face cam (any other kind). When the device opens, it is kept only if the
 * service's flag for that slot (backFacecamShown or facecamStarted) is still set; otherwise it is
 * closed at once. A kept device is stored in the service's device field. A continuous-autofocus
 * preview request aimed at the given surface is then passed to a CaptureSessionCallback of the
 * same kind, which runs on that slot's handler. On disconnect or error the device is closed, and
 * the service field is cleared only while it still points at this device.
 */
package app.listeners;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.util.Collections;

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    // 0: dual back camera, otherwise the face cam
    public final int kind;
    public final ScreenRecordingService service;
    /**
     * The only output target, used both as the request target and as the session's output list; it
     * is read only in onOpened.
     */
    public final Surface surface;

    public CameraDeviceCallback(ScreenRecordingService service, Surface surface, int kind) {
        this.kind = kind;
        this.service = service;
        this.surface = surface;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(final CameraDevice cameraDevice) {
        // Both branches close the device first. The identity check then stops a callback for an
        // older device from clearing a newer device already stored in the service field.
        switch (this.kind) {
            case 0:
                cameraDevice.close();
                ScreenRecordingService screenRecordingService = this.service;
                if (screenRecordingService.backFacecamDevice != cameraDevice) {
                    return;
                }
                screenRecordingService.backFacecamDevice = null;
                return;
            default:
                cameraDevice.close();
                ScreenRecordingService service = this.service;
                if (service.facecamDevice != cameraDevice) {
                    return;
                }
                service.facecamDevice = null;
                return;
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onError(final CameraDevice cameraDevice, final int error) {
        // Works like onDisconnected, except that the error code is logged first; the code is not
        // otherwise acted on.
        switch (this.kind) {
            case 0:
                Log.w("ScreenRecordingService", "Dual back cam error: " + error);
                cameraDevice.close();
                ScreenRecordingService screenRecordingService = this.service;
                if (screenRecordingService.backFacecamDevice != cameraDevice) {
                    return;
                }
                screenRecordingService.backFacecamDevice = null;
                return;
            default:
                Log.w("ScreenRecordingService", "Face cam camera error: " + error);
                cameraDevice.close();
                ScreenRecordingService service = this.service;
                if (service.facecamDevice != cameraDevice) {
                    return;
                }
                service.facecamDevice = null;
                return;
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(final CameraDevice cameraDevice) {
        switch (this.kind) {
            case 0:
                ScreenRecordingService screenRecordingService = this.service;
                // The flag is read when the device arrives, so a camera hidden while it was
                // opening is closed here instead of being stored. Close failures are ignored
                // because the device is being thrown away anyway.
                if (!screenRecordingService.backFacecamShown) {
                    try {
                        cameraDevice.close();
                    } catch (Exception unused) {
                    }
                    if (screenRecordingService.backFacecamDevice != cameraDevice) {
                        return;
                    }
                    screenRecordingService.backFacecamDevice = null;
                    return;
                }
                // The device is stored before the session is requested, so CaptureSessionCallback
                // can compare against this exact device in onConfigured.
                screenRecordingService.backFacecamDevice = cameraDevice;
                final Surface surface = this.surface;
                try {
                    // The builder is left unbuilt here; CaptureSessionCallback builds it into a
                    // repeating request once the session is configured.
                    final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    requestBuilder.addTarget(surface);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    // The session's only output is the same surface the request targets, as
                    // camera2 requires every request target to be one of the session outputs.
                    cameraDevice.createCaptureSession(Collections.singletonList(surface), new CaptureSessionCallback(screenRecordingService, cameraDevice, requestBuilder, 0), screenRecordingService.backFacecamHandler);
                    return;
                } catch (CameraAccessException | IllegalStateException e) {
                    Log.w("ScreenRecordingService", "Dual back cam session setup skipped (camera closed): " + e);
                    return;
                }
            default:
                ScreenRecordingService service = this.service;
                // Mirrors the back-camera branch, using facecamStarted, facecamDevice,
                // facecamHandler and session kind 1.
                if (!service.facecamStarted) {
                    try {
                        cameraDevice.close();
                    } catch (Exception unused2) {
                    }
                    if (service.facecamDevice != cameraDevice) {
                        return;
                    }
                    service.facecamDevice = null;
                    return;
                }
                service.facecamDevice = cameraDevice;
                final Surface surface2 = this.surface;
                try {
                    final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    requestBuilder.addTarget(surface2);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    cameraDevice.createCaptureSession(Collections.singletonList(surface2), new CaptureSessionCallback(service, cameraDevice, requestBuilder, 1), service.facecamHandler);
                    return;
                } catch (CameraAccessException | IllegalStateException e2) {
                    Log.w("ScreenRecordingService", "Face cam session setup skipped (camera closed): " + e2);
                    return;
                }
        }
    }
}
