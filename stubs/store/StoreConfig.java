// Stands in for the event transport's event store limits.
package store;

public final class StoreConfig {
    public static final StoreConfig DEFAULT = new StoreConfig(10L * 1024 * 1024, 80 * 1024);
    // The database may grow to this many bytes; past it new events are dropped.
    public final long maxDbSize;
    // Payloads up to this many bytes are stored inline in the events row.
    public final int maxBlobSize;

    public StoreConfig(long maxDbSize, int maxBlobSize) {
        this.maxDbSize = maxDbSize;
        this.maxBlobSize = maxBlobSize;
    }
}
