package de.zallarex.screen.recording.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.listeners.SizeChangeListener;

/**
 * The region picker: a rectangle over the screen that is moved by dragging inside it and resized
 * by dragging a corner. Outside it the screen is dimmed. It never leaves the view and never gets
 * smaller than minWidth x minHeight.
 */
public class RegionSelectorView extends View {

    /** The selection in view coordinates. */
    public final RectF selection = new RectF();
    public float minWidth;
    public float minHeight;
    /** Told of each change, with the selection in screen coordinates. */
    public SizeChangeListener sizeListener;

    private final float handleRadius;
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The edges that the current drag moves; all four while the whole selection moves.
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public RegionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minWidth = 64 * density;
        minHeight = 64 * density;
        handleRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        handlePaint.setColor(getResources().getColor(R.color.accent, null));
    }

    /** The selection in view coordinates, rounded to whole pixels. */
    public Rect getRegion() {
        return new Rect(Math.round(selection.left), Math.round(selection.top), Math.round(selection.right),
                Math.round(selection.bottom));
    }

    /** Selects rect (view coordinates), moved into the view and grown to the minimum size if needed. */
    public void setRegion(Rect rect) {
        fit(rect);
        notifySelectionChanged();
        invalidate();
    }

    private void fit(Rect rect) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            // Not laid out yet: onSizeChanged fits it to the view.
            selection.set(rect);
            return;
        }
        float minW = Math.min(minWidth, width);
        float minH = Math.min(minHeight, height);
        float left = clamp(rect.left, 0, width - minW);
        float top = clamp(rect.top, 0, height - minH);
        selection.set(left, top, clamp(rect.right, left + minW, width), clamp(rect.bottom, top + minH, height));
    }

    /** Hands the selection, in screen coordinates, to sizeListener. */
    public void notifySelectionChanged() {
        if (sizeListener == null) {
            return;
        }
        Rect region = getRegion();
        int[] location = new int[2];
        getLocationOnScreen(location);
        region.offset(location[0], location[1]);
        sizeListener.updateSizeLabel(region);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The whole view is selected until a region is set. Listeners are told after the layout
        // (RegionSelectionActivity.showSelectionSize), not during it.
        fit(selection.isEmpty() ? new Rect(0, 0, w, h) : getRegion());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch near a corner drags that corner, one inside drags the whole selection.
                boolean nearLeft = Math.abs(x - selection.left) <= handleRadius;
                boolean nearRight = !nearLeft && Math.abs(x - selection.right) <= handleRadius;
                boolean nearTop = Math.abs(y - selection.top) <= handleRadius;
                boolean nearBottom = !nearTop && Math.abs(y - selection.bottom) <= handleRadius;
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    dragLeft = nearLeft;
                    dragRight = nearRight;
                    dragTop = nearTop;
                    dragBottom = nearBottom;
                } else if (selection.contains(x, y)) {
                    dragLeft = dragTop = dragRight = dragBottom = true;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            default:
                return true;
        }
    }

    private void dragBy(float dx, float dy) {
        float width = getWidth();
        float height = getHeight();
        if (dragLeft && dragRight) {
            // Moving: the shift is cut short at the view's edges, the size stays.
            dx = clamp(dx, -selection.left, width - selection.right);
            dy = clamp(dy, -selection.top, height - selection.bottom);
            selection.offset(dx, dy);
        } else {
            float minW = Math.min(minWidth, width);
            float minH = Math.min(minHeight, height);
            if (dragLeft) {
                selection.left = clamp(selection.left + dx, 0, selection.right - minW);
            } else {
                selection.right = clamp(selection.right + dx, selection.left + minW, width);
            }
            if (dragTop) {
                selection.top = clamp(selection.top + dy, 0, selection.bottom - minH);
            } else {
                selection.bottom = clamp(selection.bottom + dy, selection.top + minH, height);
            }
        }
        notifySelectionChanged();
        invalidate();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, selection.top, dimPaint);
        canvas.drawRect(0, selection.bottom, width, height, dimPaint);
        canvas.drawRect(0, selection.top, selection.left, selection.bottom, dimPaint);
        canvas.drawRect(selection.right, selection.top, width, selection.bottom, dimPaint);
        canvas.drawRect(selection, borderPaint);
        float radius = handleRadius / 3;
        canvas.drawCircle(selection.left, selection.top, radius, handlePaint);
        canvas.drawCircle(selection.right, selection.top, radius, handlePaint);
        canvas.drawCircle(selection.left, selection.bottom, radius, handlePaint);
        canvas.drawCircle(selection.right, selection.bottom, radius, handlePaint);
    }
}
