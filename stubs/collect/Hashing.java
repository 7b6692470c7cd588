// Stand-in for the Guava-like hashing helper bundled with the app: sizes of open-addressing hash tables.
package collect;

public final class Hashing {

    // The smallest power of two that keeps the table at most three quarters full.
    public static int tableSize(int expectedSize) {
        int size = 2;
        while (size < (1 << 30) && size * 3L < expectedSize * 4L) {
            size <<= 1;
        }
        return size;
    }
}
