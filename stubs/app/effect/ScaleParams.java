// Stand-in for the GL effects library's scale-and-rotate effect (ScaleAndRotateTransformation).
package app.effect;

public final class ScaleParams {
    public final float scaleX;
    public final float scaleY;
    public final float rotationDegrees;

    public ScaleParams(float scaleX, float scaleY, float rotationDegrees) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotationDegrees = rotationDegrees;
    }
}
