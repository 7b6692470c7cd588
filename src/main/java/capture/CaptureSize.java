package capture;

/**
 * The size and bitrate a recording is captured at. TileLaunchActivity works them out from the
 * quality setting and the screen; custom is true only for a size the user set by hand.
 */
public final class CaptureSize {
    public final int width;
    public final int height;
    public final int bitrate;
    public final boolean custom;

    public CaptureSize(int width, int height, int bitrate, boolean custom) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.custom = custom;
    }
}
