// Stands in for the event transport's work scheduler, which schedules the next upload attempt of a context.
package scheduling;

import records.PendingItem;

public interface WorkScheduler {
    void schedule(PendingItem item, int attempt, boolean force);
}
