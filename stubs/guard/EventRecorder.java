// Stands in for the event transport's critical section, run under the synchronization guard.
package guard;

public interface EventRecorder {
    Object recordEvent();
}
