// Stand-in for the Guava-like array-backed immutable map bundled with the app (RegularImmutableMap).
package collect;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ArrayFrozenMap<K, V> extends FrozenMap<K, V> {
    public static final ArrayFrozenMap EMPTY = new ArrayFrozenMap<>(null, new Object[0], 0);

    // int[] of pair indexes (-1 = free slot), or null for a map of at most one pair.
    public final Object table;
    // Keys at even slots, values at odd slots.
    public final Object[] keyValues;
    public final int size;

    public ArrayFrozenMap(Object table, Object[] keyValues, int size) {
        this.table = table;
        this.keyValues = keyValues;
        this.size = size;
    }

    /**
     * Builds the hash table over the first n pairs of keyValues, starting at pair offset. Returns the
     * int[] table, or, when a key is given twice, {table, Integer pairs kept, DuplicateKey}; the later
     * value of a repeated key is dropped and the kept pairs move to the front of keyValues.
     */
    public static Object createTable(Object[] keyValues, int n, int tableSize, int offset) {
        int[] table = new int[tableSize];
        Arrays.fill(table, -1);
        int mask = tableSize - 1;
        int kept = 0;
        DuplicateKey duplicate = null;
        for (int i = 0; i < n; i++) {
            Object key = keyValues[2 * (offset + i)];
            Object value = keyValues[2 * (offset + i) + 1];
            if (key == null || value == null) {
                throw new NullPointerException("null key or value in entry: " + key + "=" + value);
            }
            int slot = smear(key) & mask;
            boolean repeated = false;
            while (table[slot] != -1) {
                int other = table[slot];
                if (keyValues[2 * other].equals(key)) {
                    if (duplicate == null) {
                        duplicate = new DuplicateKey(key, keyValues[2 * other + 1], value);
                    }
                    repeated = true;
                    break;
                }
                slot = (slot + 1) & mask;
            }
            if (!repeated) {
                keyValues[2 * (offset + kept)] = key;
                keyValues[2 * (offset + kept) + 1] = value;
                table[slot] = offset + kept;
                kept++;
            }
        }
        if (duplicate == null) {
            return table;
        }
        return new Object[] { table, kept, duplicate };
    }

    @Override
    public V get(Object key) {
        if (key == null) {
            return null;
        }
        if (table == null) {
            return size == 1 && keyValues[0].equals(key) ? (V) keyValues[1] : null;
        }
        int[] slots = (int[]) table;
        int mask = slots.length - 1;
        for (int slot = smear(key) & mask; slots[slot] != -1; slot = (slot + 1) & mask) {
            if (keyValues[2 * slots[slot]].equals(key)) {
                return (V) keyValues[2 * slots[slot] + 1];
            }
        }
        return null;
    }

    static int smear(Object key) {
        int h = key.hashCode();
        return h ^ (h >>> 16);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    int index;

                    @Override
                    public boolean hasNext() {
                        return index < size;
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        if (index >= size) {
                            throw new NoSuchElementException();
                        }
                        index++;
                        return new AbstractMap.SimpleImmutableEntry<>((K) keyValues[2 * index - 2], (V) keyValues[2 * index - 1]);
                    }
                };
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}
