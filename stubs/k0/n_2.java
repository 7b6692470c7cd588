// Stand-in for the video transformer's encoder scoring function: a lower score is a better encoder.
package k0;

import android.media.MediaCodecInfo;

public interface n_2 {
    int c(MediaCodecInfo info);
}
