// Stands in for the event transport's delivery priority.
package transport;

public enum Priority {
    HIGHEST
}
