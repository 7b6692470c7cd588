// Stands in for the event transport's holder of a transport context.
package holder;

import records.PendingItem;

public final class ContextHolder {
    public PendingItem context;
}
