// Stands in for the component framework's deferred provider: empty until provided once, then it tells its handler.
package components;

import inject.DeferredHandler;
import inject.Provider;

public final class OptionalProvider {
    public static final Provider EMPTY = () -> null;
    public DeferredHandler handler = provider -> { };
    public volatile Provider delegate = EMPTY;
}
