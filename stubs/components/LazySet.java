// Stands in for the component framework's lazy set: providers wait until the values are resolved.
package components;

import java.util.HashSet;
import java.util.Set;

import inject.Provider;

public final class LazySet {
    public final Set<Provider> providers = new HashSet<>();
    // Null until resolved.
    public volatile Set<Object> values;
}
