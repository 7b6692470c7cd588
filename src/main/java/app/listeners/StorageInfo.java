package app.listeners;

/**
 * Free space of a storage volume, as RecordingUtils.getStorageInfo measures it: state 1 enough space,
 * 2 getting low, 3 nearly full.
 */
public final class StorageInfo {
    public final int state;
    public final long total;
    public final long available;

    public StorageInfo(int state, long total, long available) {
        this.state = state;
        this.total = total;
        this.available = available;
    }
}
