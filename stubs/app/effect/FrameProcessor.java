// Stand-in for the GL effects library's video frame processor (VideoFrameProcessor).
package app.effect;

public interface FrameProcessor {
}
