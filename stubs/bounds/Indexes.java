// Stand-in for the Guava-like precondition helper bundled with the app: index checks.
package bounds;

public final class Indexes {

    // A position may lie anywhere from 0 to size inclusive.
    public static void checkIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be between 0 and size (" + size + ")");
        }
    }
}
