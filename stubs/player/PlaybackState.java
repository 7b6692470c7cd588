// Stand-in for the media player's PlaybackInfo: timeline, playing period and positions.
package player;

import media.Timeline;
import source.PeriodId;

public final class PlaybackState {
    // Empty until media is set.
    public Timeline timeline = new CompositeTimeline();
    public PeriodId periodId;
    public long requestedPositionUs;
    public long positionUs;
}
