// Stand-in for a GL effects library stage whose failures go to the frame processor's listener.
package app.effect;

import media.FrameProcessorListener;

public final class InputStage {
    public FrameProcessorListener listener;
}
