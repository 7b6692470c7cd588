// Stand-in for the video transformer's encoder helper (EncoderUtil): the size closest to width x height that the
// encoder supports, or null.
package k0;

import android.media.MediaCodecInfo;
import android.util.Size;

public final class t_2 {

    public static Size f(MediaCodecInfo info, String mimeType, int width, int height) {
        MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(mimeType).getVideoCapabilities();
        if (video == null) {
            return null;
        }
        int widthAlignment = video.getWidthAlignment();
        int heightAlignment = video.getHeightAlignment();
        int alignedWidth = Math.max(widthAlignment, Math.round((float) width / widthAlignment) * widthAlignment);
        int alignedHeight = Math.max(heightAlignment, Math.round((float) height / heightAlignment) * heightAlignment);
        // Too large a size is scaled down in steps of a tenth, keeping the aspect ratio.
        for (int tenths = 10; tenths > 0; tenths--) {
            int w = Math.max(widthAlignment, alignedWidth * tenths / 10 / widthAlignment * widthAlignment);
            int h = Math.max(heightAlignment, alignedHeight * tenths / 10 / heightAlignment * heightAlignment);
            if (video.isSizeSupported(w, h)) {
                return new Size(w, h);
            }
        }
        return null;
    }
}
