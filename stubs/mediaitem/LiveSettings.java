// Stand-in for the media item's live settings (MediaItem.LiveConfiguration).
package mediaitem;

public final class LiveSettings {
    public final long targetOffsetMs;

    public LiveSettings(LiveSettingsBuilder builder) {
        this.targetOffsetMs = builder.targetOffsetMs;
    }
}
