// Stand-in for the media item's request metadata (MediaItem.RequestMetadata); the app sets none.
package mediaitem;

public final class RequestInfo {
    public static final RequestInfo EMPTY = new RequestInfo();
}
