// Stand-in for the GL effects library's output frame size.
package app.broadcast;

public final class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
