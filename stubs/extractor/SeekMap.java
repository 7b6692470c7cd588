// Stand-in for the media player's SeekMap: duration and seekability of extracted media.
package extractor;

public interface SeekMap {
    long getDurationUs();

    boolean isSeekable();
}
