// Stand-in for the GL effects library's frame processor listener (VideoFrameProcessor.Listener).
package media;

public interface FrameProcessorListener {
    void onOutputSizeChanged(int width, int height);

    void onError(FrameProcessingException error);

    void onEnded();
}
