// Stands in for the tasks API's factory of tasks.
package taskutil;

import tasks.TaskResult;

public final class TaskFactory {
    // A task already completed with value.
    public static TaskResult completed(Object value) {
        TaskResult task = new TaskResult();
        task.complete(value);
        return task;
    }
}
