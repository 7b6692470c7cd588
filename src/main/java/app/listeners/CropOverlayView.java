/*
 * Draws a crop rectangle inside a bounding area and lets the user move it or drag its corners.
 * bounds is the outer limit and cropRect the current selection; this class reads bounds but never
 * assigns it. A touch-down picks a drag mode and copies cropRect into startRect. Each move then
 * rebuilds cropRect from that copy plus the total finger offset, so rounding errors don't build
 * up. With lockAspect set, corner drags keep width divided by height at aspectRatio.
 */
package app.listeners;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

public final class CropOverlayView extends View {
    /**
     * Every drag is clamped to this rectangle, and the dim layer covers it outside the crop.
     */
    public final RectF bounds = new RectF();

    /**
     * Selection in view pixels; onDraw draws nothing while its width is zero or negative.
     */
    public final RectF cropRect = new RectF();
    public boolean lockAspect = false;
    /**
     * Width divided by height; used only when lockAspect is on and a corner, not the body, is
     * dragged.
     */
    public float aspectRatio = 1f;

    public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * All three are in dp scaled by density; at density 3, a corner grabs touches within 132 px,
     * no side may shrink below 144 px, and each handle arm is 66 px.
     */
    public final float handleRadius, minSize, cornerLength;
    private static final int DRAG_NONE = 0, DRAG_MOVE = 1, DRAG_TL = 2, DRAG_TR = 3, DRAG_BL = 4, DRAG_BR = 5;
    /**
     * Set on touch-down and reset to DRAG_NONE on up or cancel.
     */
    public int dragMode = DRAG_NONE;
    /**
     * cropRect as it was at touch-down; every move computes from this rather than from the last
     * move.
     */
    public final RectF startRect = new RectF();

    /**
     * Touch-down position; dx and dy in moves are measured from here.
     */
    public float touchDownX;
    public float touchDownY;

    public CropOverlayView(MainActivity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        handleRadius = 44f * density;
        minSize = 48f * density;
        cornerLength = 22f * density;

        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.argb(128, 255, 255, 255));
        gridPaint.setStrokeWidth(1f * density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3.5f * density);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
    }


    /**
     * sx and sy are +1 or -1 and point each arm along the rectangle's edges, so the L shape opens
     * inward.
     */
    public final void drawCornerHandle(Canvas canvas, float x, float y, int sx, int sy, float len) {
        canvas.drawLine(x, y, x + sx * len, y, handlePaint);
        canvas.drawLine(x, y, x, y + sy * len, handlePaint);
    }


    @Override
    public void onDraw(Canvas canvas) {
        RectF currentRect = cropRect;
        if (currentRect.width() <= 0) return;
        canvas.save();
        // Dim everything outside the crop rectangle
        Path clip = new Path();
        clip.addRect(bounds, Path.Direction.CW);
        clip.addRect(currentRect, Path.Direction.CCW);
        canvas.clipPath(clip);
        canvas.drawRect(bounds, dimPaint);
        // Restores before the border and grid so they are not clipped away.
        canvas.restore();
        canvas.drawRect(currentRect, borderPaint);
        // Two lines each way at one and two thirds give a three-by-three grid.
        for (int i = 1; i <= 2; i++) {
            float gx = currentRect.left + currentRect.width() * i / 3f;
            float gy = currentRect.top + currentRect.height() * i / 3f;
            canvas.drawLine(gx, currentRect.top, gx, currentRect.bottom, gridPaint);
            canvas.drawLine(currentRect.left, gy, currentRect.right, gy, gridPaint);
        }

        drawCornerHandle(canvas, currentRect.left, currentRect.top, 1, 1, cornerLength);
        drawCornerHandle(canvas, currentRect.right, currentRect.top, -1, 1, cornerLength);
        drawCornerHandle(canvas, currentRect.left, currentRect.bottom, 1, -1, cornerLength);
        drawCornerHandle(canvas, currentRect.right, currentRect.bottom, -1, -1, cornerLength);

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                float dTL = (float) Math.hypot(x - cropRect.left, y - cropRect.top);
                float dTR = (float) Math.hypot(x - cropRect.right, y - cropRect.top);
                float dBL = (float) Math.hypot(x - cropRect.left, y - cropRect.bottom);
                float dBR = (float) Math.hypot(x - cropRect.right, y - cropRect.bottom);
                float min = Math.min(Math.min(dTL, dTR), Math.min(dBL, dBR));
                // The nearest corner within handleRadius wins, even when the touch is inside the
                // rectangle; ties go to TL, TR, BL, then BR.
                if (min <= handleRadius)
                    dragMode = (min == dTL) ? DRAG_TL : (min == dTR) ? DRAG_TR : (min == dBL) ? DRAG_BL : DRAG_BR;
                else if (cropRect.contains(x, y))
                    dragMode = DRAG_MOVE;
                else
                    dragMode = DRAG_NONE;
                touchDownX = x; touchDownY = y;
                startRect.set(cropRect);
                // Returning false for a touch outside both corners and rectangle leaves the
                // gesture unconsumed.
                return dragMode != DRAG_NONE;
            }
            case MotionEvent.ACTION_MOVE -> {
                if (dragMode == DRAG_NONE) return false;
                float dx = x - touchDownX, dy = y - touchDownY;
                if (lockAspect && dragMode != DRAG_MOVE) {
                    // Resize around the opposite (fixed) corner while keeping the aspect ratio
                    float fixedX, fixedY;
                    int xSign, ySign;
                    switch (dragMode) {
                        case DRAG_TL -> { fixedX = startRect.right; fixedY = startRect.bottom; xSign = -1; ySign = -1; }
                        case DRAG_TR -> { fixedX = startRect.left;  fixedY = startRect.bottom; xSign =  1; ySign = -1; }
                        case DRAG_BL -> { fixedX = startRect.right; fixedY = startRect.top;    xSign = -1; ySign =  1; }
                        default      -> { fixedX = startRect.left;  fixedY = startRect.top;    xSign =  1; ySign =  1; }
                    }
                    // Extent measured from the fixed corner toward the finger; the sign makes
                    // dragging away grow the box. Each side is floored at minSize, then capped at
                    // the room left to bounds.
                    float rawW = Math.max(minSize, (x - fixedX) * xSign);
                    float rawH = Math.max(minSize, (y - fixedY) * ySign);
                    float maxW = (xSign > 0) ? (bounds.right - fixedX) : (fixedX - bounds.left);
                    float maxH = (ySign > 0) ? (bounds.bottom - fixedY) : (fixedY - bounds.top);
                    rawW = Math.min(rawW, maxW); rawH = Math.min(rawH, maxH);
                    // Shrinks whichever side is too long for the ratio: with aspectRatio 16/9,
                    // rawW 800 and rawH 600, 800 / 1.78 = 450 ≤ 600, so rawH becomes 450.
                    if (rawW / aspectRatio <= rawH) { rawH = rawW / aspectRatio; }
                    else { rawW = rawH * aspectRatio; }
                    // The minSize floor is applied last and takes precedence over the ratio.
                    rawW = Math.max(minSize, rawW); rawH = Math.max(minSize, rawH);
                    // The rectangle is rebuilt outward from the fixed corner in the drag
                    // direction.
                    float newL = (xSign > 0) ? fixedX : fixedX - rawW;
                    float newT = (ySign > 0) ? fixedY : fixedY - rawH;
                    cropRect.set(new RectF(newL, newT, newL + rawW, newT + rawH));
                } else {
                    RectF r = new RectF(startRect);
                    switch (dragMode) {
                        // Moving only translates, clamped so the whole rectangle stays inside
                        // bounds; size is unchanged.
                        case DRAG_MOVE -> r.offsetTo(Math.max(bounds.left, Math.min(bounds.right - r.width(), r.left + dx)),
                                Math.max(bounds.top, Math.min(bounds.bottom - r.height(), r.top + dy)));
                        // A dragged edge is clamped between bounds and the opposite edge minus
                        // minSize.
                        case DRAG_TL   -> { r.left = Math.max(bounds.left, Math.min(r.right - minSize, r.left + dx)); r.top = Math.max(bounds.top, Math.min(r.bottom - minSize, r.top + dy)); }
                        case DRAG_TR   -> { r.right = Math.min(bounds.right, Math.max(r.left + minSize, r.right + dx)); r.top = Math.max(bounds.top, Math.min(r.bottom - minSize, r.top + dy)); }
                        case DRAG_BL   -> { r.left = Math.max(bounds.left, Math.min(r.right - minSize, r.left + dx)); r.bottom = Math.min(bounds.bottom, Math.max(r.top + minSize, r.bottom + dy)); }
                        case DRAG_BR   -> { r.right = Math.min(bounds.right, Math.max(r.left + minSize, r.right + dx)); r.bottom = Math.min(bounds.bottom, Math.max(r.top + minSize, r.bottom + dy)); }
                    }
                    cropRect.set(r);
                }
                // Redraw so onDraw shows the new cropRect.
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ends the drag; later moves are ignored until the next touch-down.
                dragMode = DRAG_NONE;
                return true;
            }
        }
        return false;
    }
}
