// Stand-in for a merged task of the GL effects library; kind 3 tells the texture manager that a frame is available.
package app.effect;

public final class FrameTask implements Runnable {
    public final FrameTextureManager manager;
    public final int kind;

    public FrameTask(FrameTextureManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            manager.availableFrames++;
        }
    }
}
