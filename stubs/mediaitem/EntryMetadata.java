// Stand-in for the media item's metadata (MediaMetadata); the app sets none.
package mediaitem;

public final class EntryMetadata {
    public static final EntryMetadata EMPTY = new EntryMetadata();
}
