// Stands in for the event transport's event store interface (store.TaskExecutor is the SQLite one).
package store;

public interface ClientHandle {
    // Deletes the stored events that are past their keeping time; returns how many went.
    int cleanUp();
}
