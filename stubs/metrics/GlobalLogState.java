// Stands in for the event transport's time window of client metrics, from the last upload to now.
package metrics;

public final class GlobalLogState {
    public final long startMs;
    public final long endMs;

    public GlobalLogState(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
