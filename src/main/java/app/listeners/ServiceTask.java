/*
 * Holds a target and four integers and, when run, acts according to mode. Mode 0 shows the
 * integers in a long toast, and modes 1 and 2 both pass them to beginRecording. Any other mode
 * treats the target as a RegionCropRenderer and passes them to setViewportMatrix together with the
 * renderer's screen size.
 */
package app.listeners;

import android.widget.Toast;

import de.zallarex.screen.recording.app.ScreenRecordingService;

// Dispatches service commands with several integer payloads.
public final class ServiceTask implements Runnable {
    public final int mode;
    /**
     * Its type must match mode, or the cast in run fails: ScreenRecordingService for modes 0 to 2,
     * RegionCropRenderer otherwise.
     */
    public final Object target;
    public final int argA;
    public final int argB;
    public final int argC;
    public final int argD;
    public ServiceTask(Object target, int argA, int argB, int argC, int argD, int mode) {
        this.mode = mode;
        this.target = target;
        this.argA = argA;
        this.argB = argB;
        this.argC = argC;
        this.argD = argD;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int argD = this.argD;
        int argC = this.argC;
        int argB = this.argB;
        int argA = this.argA;
        Object target = this.target;
        switch (mode) {
            case 0:
                ScreenRecordingService service = (ScreenRecordingService) target;
                // The four values fill a string resource in order.
                Toast.makeText(service, service.getString(2131559110, new Object[]{argA, argB, argC, argD}), Toast.LENGTH_LONG).show();
                return;
            case 1:
                ScreenRecordingService service2 = (ScreenRecordingService) target;
                service2.beginRecording(argA, argB, argC, argD);
                return;
            case 2:
                ScreenRecordingService service3 = (ScreenRecordingService) target;
                service3.beginRecording(argA, argB, argC, argD);
                return;
            default:
                RegionCropRenderer regionCropRenderer = (RegionCropRenderer) target;
                regionCropRenderer.setViewportMatrix(regionCropRenderer.screenWidth, regionCropRenderer.screenHeight, this.argA, this.argB, this.argC, this.argD);
                return;
        }
    }
}
