// Stand-in for the media player's seek map wrapper that reports the period's own duration.
package source;

import extractor.SeekMap;

public final class PeriodDurationSeekMap implements SeekMap {
    public final ProgressiveMediaPeriod period;
    public final SeekMap seekMap;

    public PeriodDurationSeekMap(ProgressiveMediaPeriod period, SeekMap seekMap) {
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
