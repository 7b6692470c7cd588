// Stand-in for the GL effects library's task executor (VideoFrameProcessingTaskExecutor): it runs tasks on the GL
// thread and reports a failing task to the error listener.
package app.effect;

import java.util.concurrent.ExecutorService;

import media.FrameProcessingException;

public final class FrameHandler {
    public final ExecutorService executor;
    public final boolean shouldShutDownExecutor;
    public final ErrorForwardingListener errorListener;

    public FrameHandler(ExecutorService executor, boolean shouldShutDownExecutor, ErrorForwardingListener errorListener) {
        this.executor = executor;
        this.shouldShutDownExecutor = shouldShutDownExecutor;
        this.errorListener = errorListener;
    }

    public void post(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                errorListener.onError(FrameProcessingException.from(e));
            }
        });
    }
}
