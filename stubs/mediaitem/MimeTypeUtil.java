// Stand-in for the media library's MIME type helper (MimeTypes): track type 1 audio, 2 video, 3 text, 4 image, -1 unknown.
package mediaitem;

public final class MimeTypeUtil {

    public static int trackType(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        if (mimeType.startsWith("audio/")) {
            return 1;
        }
        if (mimeType.startsWith("video/")) {
            return 2;
        }
        if (mimeType.startsWith("text/")) {
            return 3;
        }
        return mimeType.startsWith("image/") ? 4 : -1;
    }
}
