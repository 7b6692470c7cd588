// Stand-in for the Guava-like immutable map bundled with the app (ImmutableMap): a map fixed at creation.
package collect;

import java.util.AbstractMap;

public abstract class FrozenMap<K, V> extends AbstractMap<K, V> {
}
