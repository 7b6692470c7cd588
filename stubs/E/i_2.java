// Stand-in for the GL effects library's crop effect (Crop), in normalized device coordinates.
package E;

public final class i_2 {
    public final float left;
    public final float right;
    public final float bottom;
    public final float top;

    public i_2(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
}
