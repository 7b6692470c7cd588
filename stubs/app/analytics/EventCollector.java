// Stand-in for the media player's analytics collector (DefaultAnalyticsCollector): stamps events and sends them to its listeners.
package app.analytics;

import android.os.SystemClock;
import android.util.SparseLongArray;

import app.broadcast.EventQueue;
import app.callbacks.IndexedCallback;

public final class EventCollector {
    public final EventQueue listeners = new EventQueue();
    // Time of the last event of each flag.
    public final SparseLongArray eventTimes = new SparseLongArray();

    public long currentEventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTime, int eventFlag, IndexedCallback event) {
        eventTimes.put(eventFlag, eventTime);
        listeners.queueEvent(eventFlag, event);
        listeners.flush();
    }
}
