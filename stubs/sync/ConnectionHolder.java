// Stands in for the event transport's synchronization guard interface (store.TaskExecutor is the SQLite one).
package sync;

public interface ConnectionHolder {
}
