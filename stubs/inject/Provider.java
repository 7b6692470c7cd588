// Stands in for the component framework's provider of a value.
package inject;

public interface Provider {
    Object get();
}
