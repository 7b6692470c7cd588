package app.listeners;

// Declares annotation tools shared by the overlay renderer.
public enum DrawTool {
    /**
     * Order matters: DrawingView.drawStroke switches on ordinal, so reordering changes how strokes
     * render.
     */
    PEN,
    ERASER,
    RECT,
    ROUNDED_RECT,
    ELLIPSE,
    ARROW,
    LINE
}
