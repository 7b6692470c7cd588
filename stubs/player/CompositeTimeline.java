// Stand-in for the media player's playlist timeline: the timelines of the playlist's items, in order.
package player;

import media.Period;
import media.Timeline;

public final class CompositeTimeline extends Timeline {
    public Timeline[] timelines = new Timeline[0];

    @Override
    public boolean isEmpty() {
        for (Timeline timeline : timelines) {
            if (!timeline.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Period getPeriod(Object uid, Period period) {
        for (Timeline timeline : timelines) {
            if (timeline.getPeriod(uid, period) != null) {
                return period;
            }
        }
        return null;
    }
}
