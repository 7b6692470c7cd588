// Stand-in for the media player's TimestampAdjuster: turns 33-bit 90 kHz stream timestamps into microseconds.
package app.broadcast;

public final class TimeAdjuster {
    // Added to every adjusted time.
    public long offsetUs;
    // Last timestamp after unwrapping, or -1 before the first.
    public long lastTimestamp = -1;

    // A timestamp that wrapped past 2^33 is taken as the one closest to the last.
    public synchronized long adjust(long timestamp) {
        if (lastTimestamp != -1) {
            long wraps = (lastTimestamp + (1L << 32)) / (1L << 33);
            long before = timestamp + (1L << 33) * (wraps - 1);
            long after = timestamp + (1L << 33) * wraps;
            timestamp = Math.abs(before - lastTimestamp) < Math.abs(after - lastTimestamp) ? before : after;
        }
        lastTimestamp = timestamp;
        return timestamp * 1000000L / 90000L + offsetUs;
    }
}
