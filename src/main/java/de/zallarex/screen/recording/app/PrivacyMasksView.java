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

import app.listeners.MaskEditListener;

import java.util.ArrayList;

/**
 * The privacy-mask editor: draws each mask as a black box. A mask is moved by dragging it and
 * resized by dragging its lower right corner; it stays inside the view.
 */
public class PrivacyMasksView extends View {

    /** The masks in view coordinates; an empty one gets its default place at the first layout. */
    public final ArrayList<RectF> masks = new ArrayList<>();
    public MaskEditListener editListener;

    private final float handleRadius;
    private final float minSize;
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The mask being dragged (-1: none) and whether the drag resizes it.
    private int activeIndex = -1;
    private boolean resizing;
    private float lastX, lastY;

    public PrivacyMasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        minSize = 24 * density;
        fillPaint.setColor(Color.BLACK);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        activePaint.set(borderPaint);
        activePaint.setColor(getResources().getColor(R.color.accent, null));
    }

    /** Replaces the masks with rects (view coordinates). */
    public void setMasks(ArrayList<Rect> rects) {
        masks.clear();
        for (Rect rect : rects) {
            masks.add(new RectF(rect));
        }
        notifyMasksChanged();
        invalidate();
    }

    /** The masks rounded to whole pixels, as new rects that the caller may change. */
    public ArrayList<Rect> getMaskRects() {
        ArrayList<Rect> rects = new ArrayList<>(masks.size());
        for (RectF mask : masks) {
            rects.add(new Rect(Math.round(mask.left), Math.round(mask.top), Math.round(mask.right),
                    Math.round(mask.bottom)));
        }
        return rects;
    }

    /**
     * Where mask number index first appears in a view of width x height: a third of the width wide,
     * a tenth of the height high, centred, the first a fifth of the height from the top and each
     * next one a twentieth of the height lower, so that none hides another or the button panels.
     */
    public RectF defaultMaskRect(int index, int width, int height) {
        float maskWidth = width / 3f;
        float top = height / 5f + index * height / 20f;
        float left = (width - maskWidth) / 2f;
        return new RectF(left, top, left + maskWidth, top + height / 10f);
    }

    /** Called after masks is changed from outside: a drag in progress ends, its mask may be gone. */
    public void notifyMasksChanged() {
        activeIndex = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < masks.size(); i++) {
            if (masks.get(i).isEmpty()) {
                masks.set(i, defaultMaskRect(i, w, h));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost mask under the finger is taken; near its lower right corner it is resized.
                activeIndex = -1;
                for (int i = masks.size() - 1; i >= 0; i--) {
                    RectF mask = masks.get(i);
                    resizing = Math.abs(x - mask.right) <= handleRadius && Math.abs(y - mask.bottom) <= handleRadius;
                    if (resizing || mask.contains(x, y)) {
                        activeIndex = i;
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return activeIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (activeIndex >= 0) {
                    dragBy(masks.get(activeIndex), x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    private void dragBy(RectF mask, float dx, float dy) {
        float width = getWidth();
        float height = getHeight();
        if (resizing) {
            mask.right = Math.max(mask.left + Math.min(minSize, width - mask.left), Math.min(width, mask.right + dx));
            mask.bottom = Math.max(mask.top + Math.min(minSize, height - mask.top), Math.min(height, mask.bottom + dy));
        } else {
            mask.offset(Math.max(-mask.left, Math.min(width - mask.right, dx)),
                    Math.max(-mask.top, Math.min(height - mask.bottom, dy)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < masks.size(); i++) {
            RectF mask = masks.get(i);
            canvas.drawRect(mask, fillPaint);
            canvas.drawRect(mask, i == activeIndex ? activePaint : borderPaint);
        }
    }
}
