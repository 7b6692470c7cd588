/*
 * Callback that receives a ColorMatrix together with an int position.
 */
package app.listeners;

import android.graphics.ColorMatrix;

public interface ColorMatrixCallback {
    void applyMatrix(int position, ColorMatrix colorMatrix);
}
