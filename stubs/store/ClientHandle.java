// Stands in for the event transport's event store interface (store.TaskExecutor is the SQLite one).
package store;

public interface ClientHandle {
}
