// Stand-in for the media player's ExtractorInput: the input an extractor reads and peeks.
package extractor;

public interface SeekableInput {
    long getPosition();

    // -1 when the length is unknown.
    long getLength();

    void peekFully(byte[] target, int offset, int length);
}
