// Stands in for the event transport's registry of backends by name.
package backends;

public interface BackendRegistry {
    // The backend of that name, or null when none is registered.
    BackendProvider get(String name);
}
