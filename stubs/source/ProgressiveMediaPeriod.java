// Stand-in for the media player's ProgressiveMediaPeriod: the seek map and duration of a progressively loaded file.
package source;

import extractor.SeekMap;

public final class ProgressiveMediaPeriod {

    public interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean seekable, boolean live);
    }

    public Listener listener;
    public SeekMap seekMap;
    // Stream headers (ICY); when present the stream cannot seek.
    public Object headers;
    public long durationUs = -9223372036854775807L;
    public boolean lengthKnown;
    public boolean live;
    public int dataType = 1;
    public boolean prepared;

    // Preparation finishes once the seek map is known.
    public void maybeFinishPrepare() {
        if (!prepared && seekMap != null) {
            prepared = true;
        }
    }
}
