// Stand-in for a merged task of the GL effects library; kind 5 tells the stage's listener that processing ended.
package app.effect;

public final class ProcessingTask implements Runnable {
    public final ProcessingStage stage;
    public final int kind;

    public ProcessingTask(ProcessingStage stage, int kind) {
        this.stage = stage;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            stage.listener.onEnded();
        }
    }
}
