// Stand-in for the media item's local configuration (MediaItem.LocalConfiguration): where the media is read from.
package mediaitem;

import android.net.Uri;

import java.util.List;

public final class LocalSource {
    public final Uri uri;
    public final String mimeType;

    public LocalSource(Uri uri, String mimeType, Object drm, List streamKeys, String customCacheKey, List subtitles, Object tag, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
