// Stands in for the event transport's drop counts of one log source.
package metrics;

import java.util.List;

public final class EventGroup {
    public static final int INITIAL_VALUE = 0;
    public final String logSource;
    public final List<DroppedEvent> droppedEvents;

    public EventGroup(String logSource, List<DroppedEvent> droppedEvents) {
        this.logSource = logSource;
        this.droppedEvents = droppedEvents;
    }
}
