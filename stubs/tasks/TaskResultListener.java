// Stands in for the tasks API's continuation, run with a finished task.
package tasks;

public interface TaskResultListener {
    Object onTaskResult(TaskResult task);
}
