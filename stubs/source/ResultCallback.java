// Stand-in for the media player's seek map wrapper that reports the period's own duration.
package source;

import extractor.SeekMap;

public final class ResultCallback implements SeekMap {
    public final DialogShowListener period;
    public final SeekMap seekMap;

    public ResultCallback(DialogShowListener period, SeekMap seekMap) {
        this.period = period;
        this.seekMap = seekMap;
    }

    @Override
    public long getDurationUs() {
        return period.durationUs;
    }

    @Override
    public boolean isSeekable() {
        return seekMap.isSeekable();
    }
}
