// Stand-in for the media player's binary-search seeker result (TimestampSearchResult).
package extractor;

public final class SeekResult {
    // Type 0: position found; -1: the timestamps seen are all past the target; -2: all before it;
    // -3: no timestamp found.
    public static final SeekResult NOT_FOUND = new SeekResult(-3, -9223372036854775807L, -1);

    public final int type;
    public final long timeUs;
    public final long bytePosition;

    public SeekResult(int type, long timeUs, long bytePosition) {
        this.type = type;
        this.timeUs = timeUs;
        this.bytePosition = bytePosition;
    }
}
