// Stand-in for the GL effects library's colour matrix effect (RgbMatrix): each frame's colours go through a 4x5
// matrix, in the layout of android.graphics.ColorMatrix.
package effect;

public final class ColorMatrixEffect {
    public final float[] matrix;

    public ColorMatrixEffect(float[] matrix) {
        this.matrix = matrix;
    }
}
