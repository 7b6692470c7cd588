// Stand-in for the media player's ParsableByteArray: a byte buffer read from a position up to a limit.
package app.broadcast;

public final class ParsableBytes {
    public byte[] data = new byte[0];
    public int position;
    public int limit;

    // Keeps the array when it is large enough.
    public void reset(int limit) {
        reset(limit, data.length < limit ? new byte[limit] : data);
    }

    public void reset(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }
}
