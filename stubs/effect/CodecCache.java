// Stand-in for the video transformer's codec trace cache: entries of the last export, cleared at each start, and the
// audio MIME types an MP4 output takes.
package effect;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;

public final class CodecCache {
    public static final ImmutableList<String> KNOWN_TYPES = ImmutableList.of("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb");
    public static final HashMap<String, Object> entries = new HashMap<>();
    public static long lastReset;
}
