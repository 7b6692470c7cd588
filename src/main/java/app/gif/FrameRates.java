package app.gif;

/** The frame rates the GIF export dialog offers; its choice holder keeps the option index. */
public final class FrameRates {
    public static final int[] FRAMES_PER_SECOND = {5, 10, 15};

    /** The frame rate of an option; an unknown option gets the middle one. */
    public static int framesPerSecond(int option) {
        return option >= 0 && option < FRAMES_PER_SECOND.length ? FRAMES_PER_SECOND[option] : FRAMES_PER_SECOND[1];
    }
}
