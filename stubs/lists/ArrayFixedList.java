// Stand-in for the Guava-like array-backed immutable list bundled with the app (RegularImmutableList).
package lists;

import java.util.Objects;

public final class ArrayFixedList<E> extends FixedList<E> {
    public static final ArrayFixedList EMPTY = new ArrayFixedList<>(new Object[0]);

    public final Object[] items;

    // Null items are refused, as the immutable lists do.
    public ArrayFixedList(Object[] items) {
        for (Object item : items) {
            Objects.requireNonNull(item);
        }
        this.items = items;
    }

    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
