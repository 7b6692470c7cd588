// Stand-in for the Guava-like immutable list bundled with the app (ImmutableList): a list fixed at creation.
package lists;

import java.util.AbstractList;
import java.util.Collection;

public abstract class FixedList<E> extends AbstractList<E> {

    // One call serves one, two or an array of items; an array argument is taken as the items.
    @SafeVarargs
    public static <E> FixedList<E> of(E... items) {
        return new ArrayFixedList<>(items.clone());
    }

    public static <E> FixedList<E> copyOf(Collection<? extends E> items) {
        if (items instanceof FixedList) {
            return (FixedList<E>) items;
        }
        return new ArrayFixedList<>(items.toArray());
    }
}
