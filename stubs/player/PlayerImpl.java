// Stand-in for the media player's ExoPlayerImpl: its playback state, pending acknowledgements and playlist holders.
package player;

import java.util.ArrayList;
import java.util.List;

import media.Period;

public final class PlayerImpl {
    public PlaybackState playbackState = new PlaybackState();
    public int pendingAcks;
    public boolean hasPendingDiscontinuity;
    public int discontinuityReason;
    public int changeReason;
    // -1 when no masked index is set.
    public int maskingIndex = -1;
    public long maskingPositionMs;
    public final List<TimelineHolder> holders = new ArrayList<>();
    public final Period period = new Period();

    public void updateState(PlaybackState state, int timelineChangeReason, int changeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs) {
        this.playbackState = state;
    }
}
