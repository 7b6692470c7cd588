// Stand-in for the GL effects library's error listener that forwards to the frame processor's listener; kind 0 serves
// the input switcher, kind 1 the task executor.
package app.effect;

import media.FrameProcessingException;
import media.FrameProcessorListener;

public final class ErrorForwardingListener {
    public final FrameProcessorListener listener;
    public final int kind;

    public ErrorForwardingListener(FrameProcessorListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    public void onError(FrameProcessingException error) {
        listener.onError(error);
    }
}
