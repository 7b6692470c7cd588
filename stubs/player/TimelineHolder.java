// Stand-in for the media player's playlist item holder: the item's current timeline.
package player;

import media.Timeline;

public final class TimelineHolder {
    public Timeline timeline;
}
