// Stand-in for the GL effects library's frame processing failure (VideoFrameProcessingException).
package media;

public final class FrameProcessingException extends Exception {
    public FrameProcessingException(String message) {
        super(message);
    }

    public FrameProcessingException(Throwable cause) {
        super(cause);
    }

    public static FrameProcessingException from(Exception error) {
        return error instanceof FrameProcessingException ? (FrameProcessingException) error : new FrameProcessingException(error);
    }
}
