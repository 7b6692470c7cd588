// Stands in for the event transport's payload encoding, named by a string.
package transport;

public final class Encoding {
    public final String value;

    public Encoding(String value) {
        this.value = value;
    }
}
