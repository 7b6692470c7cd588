package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.TextView;

import app.listeners.BitmapTransform;
import app.listeners.RenameCallback;
import app.tasks.ConnectionTask;
import guard.EventRecorder;
import store.ClientHandle;

/**
 * One class for four small callbacks, chosen by kind; each interface serves one kind and casts
 * target to what that kind holds:
 *  - 9  : the event store's cleanup, run as a critical section (target is the ClientHandle);
 *  - 11 : runs a connection's task on the client's handler (target is the ConnectionTask);
 *  - 12 : the colour filter of the image editor (target is the ColorMatrix);
 *  - 14 : the TV rename target, showing the new name in the row's title (target is the TextView).
 */
public final class RenameTarget implements Runnable, EventRecorder, BitmapTransform, RenameCallback {
    public final int kind;
    public final Object target;

    public RenameTarget(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((ConnectionTask) target).run();
    }

    @Override
    public Object recordEvent() {
        ((ClientHandle) target).cleanUp();
        return null;
    }

    /** Draws the image through the colour matrix into a new bitmap of the same size. */
    @Override
    public Bitmap transform(Bitmap full) {
        Bitmap out = Bitmap.createBitmap(full.getWidth(), full.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter((ColorMatrix) target));
        new Canvas(out).drawBitmap(full, 0, 0, paint);
        return out;
    }

    @Override
    public void onNameChanged(String newName) {
        ((TextView) target).setText(newName);
    }
}
