// Stands in for the event transport's global metrics, which wrap the storage metrics.
package metrics;

public final class StorageInfo {
    public final StorageStats storageMetrics;

    public StorageInfo(StorageStats storageMetrics) {
        this.storageMetrics = storageMetrics;
    }
}
