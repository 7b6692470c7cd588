package app.listeners;

import android.graphics.Path;

/**
 * One stroke on the drawing canvas: a free path (pen, eraser) or a shape from its start to its
 * end point, with the tool, colour, width (dp), alpha and fill it was drawn with.
 */
public final class Stroke {
    public final Path path = new Path();
    public DrawTool tool;
    public int color;
    public float width;
    public float alpha;
    public boolean filled;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float prevX;
    public float prevY;
    /** Whether the finger moved since the stroke began; a tap alone leaves no stroke. */
    public boolean moved;
}
