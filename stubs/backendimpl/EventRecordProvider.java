// Stands in for the event transport's backend that prepares (decorates) an event before it is stored.
package backendimpl;

import backends.BackendProvider;
import records.EventRecord;

public interface EventRecordProvider extends BackendProvider {
    EventRecord prepare(EventRecord event);
}
