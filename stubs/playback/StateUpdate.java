// Stand-in for the media player's PlaybackInfoUpdate: a new playback state and how many operations it acknowledges.
package playback;

import player.PlaybackState;

public final class StateUpdate {
    public PlaybackState state;
    public int acks;
    public boolean hasDiscontinuity;
    public int discontinuityReason;
    public boolean hasChangeReason;
    public int changeReason;
}
