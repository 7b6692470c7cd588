// Stand-in for a merged factory of the video transformer: kind 4 is the audio mixer factory; as a muxer's delegate it
// tells the sample MIME types an MP4 output takes per track type (1 audio, 2 video).
package factories;

import effect.CodecCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class IndexedFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    public List supportedTypes(int trackType) {
        if (trackType == 1) {
            return CodecCache.KNOWN_TYPES;
        }
        return trackType == 2 ? Arrays.asList("video/avc", "video/hevc", "video/mp4v-es", "video/3gpp", "video/av01") : Collections.emptyList();
    }
}
