// Stand-in for the media item's live settings builder (MediaItem.LiveConfiguration.Builder); -9223372036854775807 is unset.
package mediaitem;

public final class LiveSettingsBuilder {
    public long targetOffsetMs = -9223372036854775807L;
}
