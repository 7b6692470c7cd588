// Stands in for the component framework's handler told when a deferred provider becomes available.
package inject;

public interface DeferredHandler {
    void handle(Provider provider);
}
