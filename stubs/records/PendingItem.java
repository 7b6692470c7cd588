// Stands in for the event transport's context of an event: the backend it goes to, its priority and extras.
package records;

import transport.Priority;

public final class PendingItem {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public PendingItem(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    // The same destination at another priority.
    public PendingItem withPriority(Priority priority) {
        return new PendingItem(backendName, extras, priority);
    }
}
