// Stands in for the tasks API's task: completed once, with a value or an error.
package tasks;

public final class TaskResult {
    private boolean complete;
    private Object value;
    private Exception error;

    // Completes with value; a task already complete stays as it is.
    public synchronized void complete(Object value) {
        if (!complete) {
            complete = true;
            this.value = value;
        }
    }

    public synchronized void fail(Exception error) {
        if (!complete) {
            complete = true;
            this.error = error;
        }
    }

    public synchronized boolean isSuccess() {
        return complete && error == null;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized Exception getError() {
        return error;
    }
}
