// Stand-in for the media library's media item (MediaItem).
package mediaitem;

import android.net.Uri;

import com.google.android.gms.internal.ads.y_2;

import java.util.Collections;

public final class MediaEntry {
    public final String mediaId;
    public final ClipProperties clipping;
    public final LocalSource localSource;

    /**
     * The live settings, metadata and request arguments are dropped here, unlike MediaItem, which
     * keeps them.
     */
    public MediaEntry(String mediaId, ClipProperties clipping, LocalSource localSource, LiveSettings live, EntryMetadata metadata, RequestInfo request) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localSource = localSource;
    }

    /** The whole media at uri, unclipped. */
    public static MediaEntry fromUri(Uri uri) {
        LocalSource source = new LocalSource(uri, null, null, Collections.emptyList(), null, Collections.emptyList(), null, -9223372036854775807L);
        return new MediaEntry("", new ClipProperties(new y_2()), source, new LiveSettings(new LiveSettingsBuilder()), EntryMetadata.EMPTY, RequestInfo.EMPTY);
    }
}
