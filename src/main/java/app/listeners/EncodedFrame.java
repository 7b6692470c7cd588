/*
 * Holds one encoded frame's payload bytes, microsecond timestamp and flag bits in final public
 * fields.
 */
package app.listeners;

public final class EncodedFrame {
    public final byte[] payload;
    public final long timestampUs;
    public final int flags;

    public EncodedFrame(byte[] payload, long timestampUs, int flags) {
        this.payload = payload;
        this.timestampUs = timestampUs;
        this.flags = flags;
    }
}
