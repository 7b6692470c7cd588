// Stand-in for the media player's MPEG-TS helper (TsUtil): reads the clock reference of a transport packet.
package transport;

import app.broadcast.ParsableBytes;

public final class PacketReader {

    /**
     * The 33-bit program clock reference base of the 188-byte packet at packetStart when it belongs to
     * pid and carries one, else -9223372036854775807 (unset).
     */
    public static long readTimestamp(ParsableBytes packet, int packetStart, int pid) {
        byte[] data = packet.data;
        if (packetStart + 12 > packet.limit || data[packetStart] != 0x47) {
            return -9223372036854775807L;
        }
        int packetPid = ((data[packetStart + 1] & 0x1F) << 8) | (data[packetStart + 2] & 0xFF);
        boolean hasAdaptationField = (data[packetStart + 3] & 0x20) != 0;
        int adaptationLength = data[packetStart + 4] & 0xFF;
        boolean hasPcr = (data[packetStart + 5] & 0x10) != 0;
        if (packetPid != pid || !hasAdaptationField || adaptationLength < 7 || !hasPcr) {
            return -9223372036854775807L;
        }
        return ((data[packetStart + 6] & 0xFFL) << 25) | ((data[packetStart + 7] & 0xFFL) << 17)
                | ((data[packetStart + 8] & 0xFFL) << 9) | ((data[packetStart + 9] & 0xFFL) << 1)
                | ((data[packetStart + 10] & 0xFFL) >> 7);
    }
}
