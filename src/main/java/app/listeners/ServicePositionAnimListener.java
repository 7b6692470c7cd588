/*
 * When a facecam move animation ends, records the target coordinates in the service's
 * savedFacecamPos array, creating it on first use, and passes them to saveFacecamPosition with
 * false.
 */
package app.listeners;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ServicePositionAnimListener extends android.animation.AnimatorListenerAdapter {
    public final ScreenRecordingService service;
    public final int targetX;
    public final int targetY;

    public ServicePositionAnimListener(
            ScreenRecordingService service, int targetX, int targetY) {
        this.service = service;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        var svc = service;
        // The array is allocated on first use and then reused.
        if (svc.savedFacecamPos == null) svc.savedFacecamPos = new int[2];
        svc.savedFacecamPos[0] = targetX;
        svc.savedFacecamPos[1] = targetY;
        svc.saveFacecamPosition(targetX, targetY, false);
    }
}
