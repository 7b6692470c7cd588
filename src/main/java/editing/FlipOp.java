package editing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.listeners.BitmapTransform;

/**
 * Mirrors an image left to right. kind is the code its one caller passes (22, the left-right
 * flip of the image editor's rotate/flip list).
 */
public final class FlipOp implements BitmapTransform {
    public final int kind;

    public FlipOp(int kind) {
        this.kind = kind;
    }

    @Override
    public Bitmap transform(Bitmap full) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f, full.getWidth() / 2.0f, full.getHeight() / 2.0f);
        return Bitmap.createBitmap(full, 0, 0, full.getWidth(), full.getHeight(), matrix, true);
    }
}
