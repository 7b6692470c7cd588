// Stand-in for the analytics SDK's measurement worker: runs tasks one at a time on its own thread.
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.Task;

public final class TaskExecutor {
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void execute(Task task) {
        worker.execute(task);
    }
}
