/*
 * Applies facecam settings to the service. It lays out the front bubble, converts the back zoom
 * and stores the back size, position and zoom. Switching dual mode on or off rebuilds the facecam
 * views, and otherwise an existing back bubble is resized and moved in place.
 */
package app.listeners;

import android.view.ViewGroup;
import android.view.WindowManager;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ServiceLayoutUpdateTask implements Runnable {
    public final int zoomPercent;
    public final boolean mirror;
    public final boolean dual;
    public final int posIdx;
    public final int scalePct;
    public final int sizeIdx;
    public final int backSizeIdx;
    public final int backPosIdx;
    public final ScreenRecordingService service;

    public ServiceLayoutUpdateTask(ScreenRecordingService screenRecordingService, int posIdx, int sizeIdx, int zoomPercent, boolean mirror, boolean dual, int backSizeIdx, int backPosIdx, int scalePct) {
        this.service = screenRecordingService;
        this.posIdx = posIdx;
        this.sizeIdx = sizeIdx;
        this.zoomPercent = zoomPercent;
        this.mirror = mirror;
        this.dual = dual;
        this.backSizeIdx = backSizeIdx;
        this.backPosIdx = backPosIdx;
        this.scalePct = scalePct;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ScreenRecordingService screenRecordingService = this.service;
        screenRecordingService.applyFacecamLayout(this.posIdx, this.sizeIdx, this.zoomPercent, this.mirror);
        // Converts the scale percentage to a zoom factor before it is stored.
        float percentToZoom = ScreenRecordingService.percentToZoom(this.scalePct);
        boolean dualFacecam = screenRecordingService.dualFacecam;
        boolean on = this.dual;
        // The old dual flag is read before it can be overwritten below.
        boolean changed = on != dualFacecam;
        // The back settings are written before any teardown and show calls, so those calls run
        // with the new values already in the fields.
        screenRecordingService.backFacecamSizeIdx = this.backSizeIdx;
        screenRecordingService.backFacecamPosIdx = this.backPosIdx;
        screenRecordingService.backFacecamZoom = percentToZoom;
        if (changed) {
            screenRecordingService.dualFacecam = on;
            // The views are rebuilt only when the facecam is shown; otherwise only the flag
            // changes.
            if (screenRecordingService.facecamView != null) {
                screenRecordingService.tearDownFacecam();
                screenRecordingService.showFacecam();
            }
        } else if (dualFacecam && screenRecordingService.backFacecamView != null && screenRecordingService.windowManager != null) {
            int backBubbleSize = screenRecordingService.getBackBubbleSize();
            ViewGroup.LayoutParams layoutParams = screenRecordingService.backFacecamTexture.getLayoutParams();
            // setLayoutParams is called only when the size actually differs, which avoids a
            // relayout when nothing changed.
            if (layoutParams.width != backBubbleSize || layoutParams.height != backBubbleSize) {
                layoutParams.width = backBubbleSize;
                layoutParams.height = backBubbleSize;
                screenRecordingService.backFacecamTexture.setLayoutParams(layoutParams);
            }
            try {
                // A failed window update, for example on a detached view, is ignored and the post
                // below still runs.
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) screenRecordingService.backFacecamView.getLayoutParams();
                int[] backFacecamPosition = screenRecordingService.getBackFacecamPosition();
                windowParams.x = backFacecamPosition[0];
                windowParams.y = backFacecamPosition[1];
                screenRecordingService.windowManager.updateViewLayout(screenRecordingService.backFacecamView, windowParams);
            } catch (Exception ignored) {
            }
            // Posted to the view's queue, so it runs after the pending layout, with the new size
            // and mode 1.
            screenRecordingService.backFacecamView.post(new ServiceUiTask(screenRecordingService, backBubbleSize, 1));
        }
    }
}
