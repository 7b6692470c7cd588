// Stands in for the event transport's client metrics: time window, drop counts per log source, storage and app.
package metrics;

import java.util.List;

public final class EventsSnapshot {
    public final GlobalLogState window;
    public final List<EventGroup> logSourceMetrics;
    public final StorageInfo globalMetrics;
    public final String appNamespace;

    public EventsSnapshot(GlobalLogState window, List<EventGroup> logSourceMetrics, StorageInfo globalMetrics, String appNamespace) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
