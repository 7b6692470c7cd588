// Stand-in for the GL effects library's output size effect (Presentation): frames are fitted to width x height.
package effect;

public final class OutputSize {
    public final int width;
    public final int height;

    public OutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static OutputSize of(int width, int height) {
        return new OutputSize(width, height);
    }
}
