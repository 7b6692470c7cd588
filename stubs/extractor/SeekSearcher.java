// Stand-in for the media player's binary-search seeker's timestamp seeker (TimestampSeeker).
package extractor;

public interface SeekSearcher {
    SeekResult findSeekPoint(SeekableInput input, long targetTimeUs);

    void resetPacketBuffer();
}
