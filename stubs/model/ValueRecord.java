// Stand-in for a bundled library's generated value class (origin unidentified): an int, a long and a text.
package model;

public final class ValueRecord {
    public final int type;
    public final long value;
    public final String text;

    public ValueRecord(int type, long value, String text) {
        this.type = type;
        this.value = value;
        this.text = text;
    }
}
