// Stands in for the tasks API's completion source, which completes its task with a value or an error.
package tasks;

public final class ResultHandler {
    public final TaskResult task = new TaskResult();

    public void onSuccess(Object value) {
        task.complete(value);
    }

    public void onError(Exception error) {
        task.fail(error);
    }
}
