// Stands in for the tasks API's holder of a task (a completion source or its task).
package holders;

public final class TaskHolder {
    public Object task;
}
