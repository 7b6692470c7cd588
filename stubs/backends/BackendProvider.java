// Stands in for the event transport's backend that events are sent to.
package backends;

public interface BackendProvider {
}
