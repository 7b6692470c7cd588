// Stands in for the event transport's event read back from the store, with its row id and context.
package store;

import records.EventRecord;
import records.PendingItem;

public final class StoredEvent {
    public final long id;
    public final PendingItem context;
    public final EventRecord event;

    public StoredEvent(long id, PendingItem context, EventRecord event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
