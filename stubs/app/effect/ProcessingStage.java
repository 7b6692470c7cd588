// Stand-in for a GL effects library stage that runs its work on the GL task executor.
package app.effect;

import media.FrameProcessorListener;

public final class ProcessingStage {
    public FrameProcessorListener listener;
    public FrameHandler taskExecutor;
}
