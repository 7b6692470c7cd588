/*
 * Serves as one click handler for a horizontal tool strip and for annotation color buttons, with
 * mode deciding how value and target are read: a scroll x position, a page overlap in pixels, or a
 * pen color for a recording service.
 */
package app.listeners;

import android.view.View;
import android.widget.HorizontalScrollView;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ToolClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int value;

    public ToolClickListener(int value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        int value = this.value;
        Object target = this.target;
        switch (mode) {
            case 0 -> {
                HorizontalScrollView scrollView = (HorizontalScrollView) target;
                scrollView.smoothScrollTo(value, 0);
            }
            case 1 -> {
                // scroll right by 1 page
                HorizontalScrollView scrollView = (HorizontalScrollView) target;
                // The page step is the view width minus the overlap in value; width 600 with value
                // 80 scrolls 520 px, and a width at or below value, such as 0 before layout, still
                // moves 1 px.
                int pageW = Math.max(1, scrollView.getWidth() - value);
                scrollView.smoothScrollBy(pageW, 0);
            }
            case 2 -> {
                // scroll left by 1 page
                HorizontalScrollView scrollView = (HorizontalScrollView) target;
                int pageW = Math.max(1, scrollView.getWidth() - value);
                scrollView.smoothScrollBy(-pageW, 0);
            }
            // Picking a color also switches the tool to the pen, even if another tool was active.
            default -> {
                ScreenRecordingService service = (ScreenRecordingService) target;
                service.annotationColor = value;
                service.currentTool = DrawTool.PEN;
                DrawingView view = service.annotationCanvas;
                // The canvas may not exist yet; the color and tool are kept on the service either
                // way.
                if (view != null) {
                    view.setColor(value);
                    service.annotationCanvas.setTool(DrawTool.PEN);
                }
                // Called in every case so the tool buttons reflect the pen selection.
                service.updateToolStates();
            }
        }
    }
}
