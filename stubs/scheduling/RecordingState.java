// Stands in for the event transport's work scheduler, which schedules the next upload attempt of a context
// (unrelated to the app's app.state.RecordingState).
package scheduling;

import records.PendingItem;

public interface RecordingState {
    void schedule(PendingItem item, int attempt, boolean force);
}
