// Stands in for the event transport's uploader: the guard, the event store, the context and the work scheduler
// it uses; sending a batch is the backend's work.
package retry;

import android.content.Context;

import records.PendingItem;
import scheduling.WorkScheduler;
import store.ClientHandle;
import sync.ConnectionHolder;

public abstract class RetryContext {
    public ConnectionHolder holder;
    public ClientHandle clientHandle;
    public Context context;
    public WorkScheduler workScheduler;

    // One upload attempt for the item's pending events.
    public abstract void upload(PendingItem item, int attempt);

    // Sends the item's stored events and records the outcome.
    public abstract void process(PendingItem item, int attempt);
}
