package editing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.listeners.BitmapTransform;

/** Turns an image clockwise by a multiple of 90 degrees; a quarter turn swaps width and height. */
public final class RotateOp implements BitmapTransform {
    public final int degrees;

    public RotateOp(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public Bitmap transform(Bitmap full) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(full, 0, 0, full.getWidth(), full.getHeight(), matrix, true);
    }
}
