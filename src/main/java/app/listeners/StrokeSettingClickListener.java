/*
 * Applies a preset value on tap: mode 0 sets the stroke alpha and any other mode sets the stroke
 * width. The value goes first to the service, then to the annotation canvas if one exists, and
 * then the tool states are refreshed.
 */
package app.listeners;

import android.view.View;

import de.zallarex.screen.recording.app.ScreenRecordingService;

// Applies stroke alpha and width presets.
public final class StrokeSettingClickListener implements View.OnClickListener {
    public final int mode;
    public final ScreenRecordingService service;
    public final float value;
    public StrokeSettingClickListener(ScreenRecordingService service, float value, int mode) {
        this.mode = mode;
        this.service = service;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        float value = this.value;
        ScreenRecordingService service = this.service;
        switch (mode) {
            case 0:
                // The service keeps the raw value, so the setting persists while no canvas exists.
                // The canvas clamps alpha into 0..1 and applies it only to strokes begun
                // afterwards.
                float alpha = service.strokeAlpha = value;
                DrawingView drawingView = service.annotationCanvas;
                if (drawingView != null) {
                    drawingView.setStrokeAlpha(alpha);
                }
                service.updateToolStates();
                return;
            default:
                float width = service.strokeWidth = value;
                DrawingView drawingView2 = service.annotationCanvas;
                if (drawingView2 != null) {
                    drawingView2.setStrokeWidthDp(width);
                }
                service.updateToolStates();
                return;
        }
    }
}
