/*
 * Collects annotation strokes from touch input while draw mode is on, and paints them. A
 * touch-down creates a Stroke that copies the current tool, color, width, alpha and fill settings.
 * Moves extend it, and touch-up commits it to the strokes list, which empties undoneStrokes and
 * notifies the state listener. onDraw paints the committed strokes in order and then the
 * in-progress one, through two shared Paint objects that drawStroke reconfigures for each stroke.
 * Eraser strokes clear the pixels of earlier strokes instead of painting.
 */
package app.listeners;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import app.callbacks.ServiceCallback;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.util.ArrayList;

// Renders annotation strokes and turns touch input into new strokes.
public final class DrawingView extends View {
    /**
     * Must be a ServiceCallback whose target is a ScreenRecordingService, because
     * notifyStateChanged casts it that way.
     */
    public StateListener stateListener;
    public final Paint eraserPaint;
    public final Paint strokePaint;
    /**
     * Emptied whenever a stroke is committed.
     */
    public final ArrayList undoneStrokes = new ArrayList();
    /**
     * Committed strokes in drawing order; later entries, including eraser strokes, act on the ones
     * before them.
     */
    public final ArrayList strokes = new ArrayList();
    /**
     * The stroke of the current gesture; null between gestures.
     */
    public Stroke currentStroke;
    public boolean drawModeActive = false;
    public DrawTool tool = DrawTool.PEN;
    public int color = -42417;
    /**
     * In dp; drawStroke multiplies it by density, and the eraser uses six times this value.
     */
    public float strokeWidthDp = 4F;
    /**
     * Kept in 0..1 by setStrokeAlpha and mapped to 0..255 when drawing.
     */
    public float strokeAlpha = 1F;
    public boolean filled = false;
    /**
     * Pixels per dp, read from the display metrics in the constructor; it also scales the minimum
     * shape size and the arrow head.
     */
    public float density = 1F;

    public DrawingView(ScreenRecordingService service) {
        super(service);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.density = this.getResources().getDisplayMetrics().density;
        Paint.Style style = Paint.Style.STROKE;
        Paint paint = this.strokePaint;
        paint.setStyle(style);
        Paint.Cap cap = Paint.Cap.ROUND;
        paint.setStrokeCap(cap);
        Paint.Join join = Paint.Join.ROUND;
        paint.setStrokeJoin(join);
        paint = this.eraserPaint;
        paint.setStyle(style);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        // The eraser clears pixels instead of painting over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // On a hardware layer the CLEAR eraser removes only pixels of these strokes, not what
        // lies beneath the view.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public final DrawTool getTool() {
        return this.tool;
    }

    public final void setTool(DrawTool tool) {
        this.tool = tool;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final float getStrokeWidthDp() {
        return this.strokeWidthDp;
    }

    public final void setStrokeWidthDp(float strokeWidthDp) {
        this.strokeWidthDp = strokeWidthDp;
    }

    public final float getStrokeAlpha() {
        return this.strokeAlpha;
    }

    public final void setStrokeAlpha(float strokeAlpha) {
        // Clamps into 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.strokeAlpha = Math.max(0F, Math.min(1F, strokeAlpha));
    }

    public final void setFilled(boolean filled) {
        this.filled = filled;
    }

    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public final int getStrokeCount() {
        return this.strokes.size();
    }

    /**
     * Only a real change is acted on. Turning draw mode off commits an in-progress stroke only if
     * it has moved. An unmoved one, even a freehand tap, is dropped rather than turned into a dot
     * as it would be on touch-up.
     */
    public final void setDrawModeActive(boolean active) {
        boolean wasActive = this.drawModeActive;
        if (wasActive != active) {
            this.drawModeActive = active;
            if (!active) {
                Stroke stroke = this.currentStroke;
                if (stroke != null) {
                    if (stroke.moved) {
                        this.addStroke(stroke);
                    }

                    this.currentStroke = null;
                }

            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList strokes = this.strokes;
        int size = strokes.size();
        for (int i = 0; i < size; i++) {
            this.drawStroke(canvas, (Stroke) strokes.get(i));
        }

        // The in-progress stroke is painted last, so it shows above all committed strokes; it is
        // not in strokes until it is committed.
        Stroke current = this.currentStroke;
        if (current != null) {
            this.drawStroke(canvas, current);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean active = this.drawModeActive;
        boolean tooShort = false;
        // Returning false leaves the event unconsumed while draw mode is off.
        if (!active) {
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();
            DrawTool tool = this.tool;
            boolean shapeTool;
            // Every tool except PEN and ERASER is a shape defined by a start and an end point
            // rather than by a path.
            if (tool != DrawTool.RECT && tool != DrawTool.ROUNDED_RECT && tool != DrawTool.ELLIPSE && tool != DrawTool.ARROW && tool != DrawTool.LINE) {
                shapeTool = false;
            } else {
                shapeTool = true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each stroke copies the settings at touch-down, so later setter calls affect
                    // only strokes started afterwards.
                    Stroke newStroke = new Stroke();
                    this.currentStroke = newStroke;
                    tool = this.tool;
                    newStroke.tool = tool;
                    newStroke.color = this.color;
                    // Erasers are six times wider: at a 4 dp setting they clear a 24 dp band.
                    newStroke.width = tool == DrawTool.ERASER ? this.strokeWidthDp * 6F : this.strokeWidthDp;
                    newStroke.alpha = this.strokeAlpha;
                    newStroke.filled = this.filled;
                    // Shapes start as a zero-size box at the touch point; freehand strokes start
                    // their path there and keep that point as the previous point for smoothing.
                    if (shapeTool) {
                        newStroke.startX = x;
                        newStroke.startY = y;
                        newStroke.endX = x;
                        newStroke.endY = y;
                    } else {
                        newStroke.path.moveTo(x, y);
                        newStroke.prevX = x;
                        newStroke.prevY = y;
                    }

                    newStroke.moved = false;
                    this.invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Stroke finished = this.currentStroke;
                    if (finished == null) {
                        return true;
                    } else {
                        Path path = finished.path;
                        if (shapeTool) {
                            float endX = finished.endX;
                            float startX = finished.startX;
                            float endY = finished.endY;
                            float startY = finished.startY;
                            // Shapes whose diagonal is under 4 dp are discarded, whatever moved
                            // says. At density 2, a drag of 3 px by 4 px spans 5 px, which is
                            // below the 8 px limit.
                            if (Math.hypot(endX - startX, endY - startY) < this.density * 4F) {
                                tooShort = true;
                            }

                            if (!tooShort) {
                                this.addStroke(this.currentStroke);
                            }
                        } else {
                            // A tap without movement still leaves a visible dot.
                            if (!finished.moved) {
                                path.lineTo(0.1F + x, y + 0.1F);
                            } else {
                                // Ends the smoothed path at the actual last point, which the
                                // midpoint curves from ACTION_MOVE stop short of.
                                path.lineTo(x, y);
                            }

                            this.addStroke(this.currentStroke);
                        }

                        // With currentStroke cleared, later moves or ups without a new down are
                        // ignored.
                        this.currentStroke = null;
                        this.invalidate();
                        return true;
                    }
                case MotionEvent.ACTION_MOVE:
                    Stroke moving = this.currentStroke;
                    if (moving == null) {
                        return true;
                    } else {
                        if (shapeTool) {
                            moving.endX = x;
                            moving.endY = y;
                            moving.moved = true;
                        } else {
                            // Curves to the midpoint of the previous and new points, with the
                            // previous point as control, which smooths the line. From a previous
                            // point at (10,10), a touch at (20,30) ends the curve at (15,20).
                            moving.path.quadTo(moving.prevX, moving.prevY, (moving.prevX + x) * 0.5F, (moving.prevY + y) * 0.5F);
                            moving.prevX = x;
                            moving.prevY = y;
                            moving.moved = true;
                        }

                        this.invalidate();
                        return true;
                    }
                default:
                    // Other actions, such as extra pointers going down, fall back to the View
                    // default.
                    return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Commits a stroke, empties undoneStrokes and then notifies the listener.
     */
    public final void addStroke(Stroke stroke) {
        this.strokes.add(stroke);
        this.undoneStrokes.clear();
        this.notifyStateChanged();
    }

    public final void drawStroke(Canvas canvas, Stroke stroke) {
        DrawTool tool = stroke.tool;
        Path path = stroke.path;
        if (tool == DrawTool.ERASER) {
            // Eraser width is scaled by density like other strokes. Color and alpha don't matter
            // here, because CLEAR mode removes pixels.
            this.eraserPaint.setStrokeWidth(stroke.width * this.density);
            canvas.drawPath(path, this.eraserPaint);
        } else {
            Paint paint = this.strokePaint;
            // setColor also sets alpha, so the stroke alpha must be applied after it; an alpha of
            // 0.5 becomes Math.round(127.5) = 128.
            paint.setColor(stroke.color);
            paint.setAlpha(Math.round(stroke.alpha * 255.0F));
            paint.setStrokeWidth(stroke.width * this.density);
            Paint.Style style;
            // Fill applies only to closed shapes; filled arrows, lines and pen paths are still
            // stroked.
            if (stroke.filled) {
                tool = stroke.tool;
                if (tool == DrawTool.RECT || tool == DrawTool.ROUNDED_RECT || tool == DrawTool.ELLIPSE) {
                    style = Paint.Style.FILL;
                } else {
                    style = Paint.Style.STROKE;
                }
            } else {
                style = Paint.Style.STROKE;
            }
            paint.setStyle(style);
            // Cases follow the declaration order of DrawTool (2 RECT, 3 ROUNDED_RECT, 4 ELLIPSE, 5
            // ARROW, 6 LINE), so reordering the enum changes what is drawn. PEN falls to the path
            // default.
            switch (stroke.tool.ordinal()) {
                case 2:
                    // min and max normalize the corners, so a drag in any direction gives a valid
                    // rectangle.
                    canvas.drawRect(Math.min(stroke.startX, stroke.endX), Math.min(stroke.startY, stroke.endY), Math.max(stroke.startX, stroke.endX), Math.max(stroke.startY, stroke.endY), paint);
                    return;
                case 3:
                    float left = Math.min(stroke.startX, stroke.endX);
                    float top = Math.min(stroke.startY, stroke.endY);
                    float right = Math.max(stroke.startX, stroke.endX);
                    float bottom = Math.max(stroke.startY, stroke.endY);
                    // The corner radius is a fifth of the shorter side: a 100 by 50 box gets
                    // radius 10.
                    float radius = Math.min(right - left, bottom - top) * 0.2F;
                    canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
                    return;
                case 4:
                    canvas.drawOval(Math.min(stroke.startX, stroke.endX), Math.min(stroke.startY, stroke.endY), Math.max(stroke.startX, stroke.endX), Math.max(stroke.startY, stroke.endY), paint);
                    return;
                case 5:
                    canvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, paint);
                    double angle = Math.atan2(stroke.endY - stroke.startY, stroke.endX - stroke.startX);
                    // The head length is 3.5 times the stroke width but at least 16 dp: width 4 dp
                    // at density 2 gives max(28, 32) = 32 px.
                    float headLength = Math.max(stroke.width * this.density * 3.5F, 16F * this.density);
                    // Each head line starts at the tip and points 150 degrees away from the shaft
                    // direction, one on each side.
                    canvas.drawLine(stroke.endX, stroke.endY, stroke.endX + (float) (Math.cos(angle + Math.toRadians(150D)) * (double) headLength), stroke.endY + (float) (Math.sin(angle + Math.toRadians(150D)) * (double) headLength), paint);
                    canvas.drawLine(stroke.endX, stroke.endY, stroke.endX + (float) (Math.cos(angle - Math.toRadians(150D)) * (double) headLength), stroke.endY + (float) (Math.sin(angle - Math.toRadians(150D)) * (double) headLength), paint);
                    return;
                case 6:
                    canvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, paint);
                    return;
                default:
                    canvas.drawPath(path, paint);
                    return;
            }
        }
    }

    public final void notifyStateChanged() {
        StateListener listener = this.stateListener;
        if (listener != null) {
            int size = this.strokes.size();
            // Casts the listener to ServiceCallback and its target to ScreenRecordingService; any
            // other listener type fails here.
            ScreenRecordingService service = (ScreenRecordingService) ((ServiceCallback) listener).target;
            service.updateToolStates();
            // When no strokes are left and the service is not in draw mode, the canvas is hidden.
            if (size == 0 && !service.drawModeActive) {
                service.hideAnnotationCanvas(true);
            }
        }
    }
}
