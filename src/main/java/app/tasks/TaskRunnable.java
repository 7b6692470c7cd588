package app.tasks;

/**
 * Runs a job on the region renderer's GL thread, then marks it done and wakes the thread that
 * waits on the lock (RegionCropRenderer.runOnGlThread).
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Runnable task;
    public final Object lock;
    public final boolean[] done;

    public TaskRunnable(Runnable task, Object lock, boolean[] done, int kind) {
        this.kind = kind;
        this.task = task;
        this.lock = lock;
        this.done = done;
    }

    @Override
    public final void run() {
        // The waiter is released even when the job throws, so it never blocks for good.
        try {
            task.run();
        } finally {
            synchronized (lock) {
                done[0] = true;
                lock.notifyAll();
            }
        }
    }
}
