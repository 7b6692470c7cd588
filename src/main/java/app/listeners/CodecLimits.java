/*
 * Surveys the device's video encoders through MediaCodecList and caches their reported
 * capabilities per MIME type. getEncoderVideoCapabilities builds and memoizes that list.
 * isHevcSupported, findLargestSupportedSize and getMaxFrameRate all read from it, so each MIME
 * type is surveyed only once, even when the survey failed. The caches are static and shared by the
 * whole process. Only the lookup and the HEVC check are synchronized.
 */
package app.listeners;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Range;

public abstract class CodecLimits {

    public static final java.util.HashMap<String, java.util.List<MediaCodecInfo.VideoCapabilities>>
            capabilitiesCache = new java.util.HashMap<>();

    public static final java.util.HashMap<Long, Integer>
            frameRateCache = new java.util.HashMap<>();

    public static Boolean hevcSupported = null;

    /**
     * MIME matching ignores case. An error on one encoder only skips that encoder. An error in the
     * whole survey keeps whatever was gathered, possibly nothing.
     */
    public static synchronized java.util.List<MediaCodecInfo.VideoCapabilities> getEncoderVideoCapabilities(String mime) {

        java.util.List<MediaCodecInfo.VideoCapabilities> caps = capabilitiesCache.get(mime);

        if (caps != null) return caps;

        caps = new java.util.ArrayList<>();

        try {
        
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            
            for (MediaCodecInfo info : codecList.getCodecInfos()) {

                if (!info.isEncoder()) continue;

                boolean matchesMime = false;

                for (String t : info.getSupportedTypes()) {
                
                    if (mime.equalsIgnoreCase(t)) { matchesMime = true; break; }
                
                }

                if (!matchesMime) continue;

                try {
                
                    MediaCodecInfo.CodecCapabilities cc = info.getCapabilitiesForType(mime);
                    MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();
                    if (vc != null) caps.add(vc);
                
                }
                catch (Exception e) {
                
                    Log.w("EncoderLimits", "Skipping encoder " + info.getName() + ": " + e);
                
                }
            }
        }
        catch (Exception e) {
        
            Log.w("EncoderLimits", "Encoder survey failed: " + e);
        
        }

        // Stored even when empty, so a failed or fruitless survey is not retried.
        capabilitiesCache.put(mime, caps);
        return caps;
    }

    public static synchronized boolean isHevcSupported() {
        // HEVC counts as supported when at least one encoder reports video capabilities for it;
        // the answer is kept in hevcSupported.
        if (hevcSupported == null) hevcSupported = !getEncoderVideoCapabilities(MediaFormat.MIMETYPE_VIDEO_HEVC).isEmpty();
        return hevcSupported;
    }

    // Shrinks the longer side in 2% steps until an encoder accepts the aligned size; keeps the largest area found.
    public static int[] findLargestSupportedSize(int width, int height, String mime) {
        int[] best = null; long bestArea = 0;
        for (MediaCodecInfo.VideoCapabilities vc : getEncoderVideoCapabilities(mime)) {
            int[] candidate = null;
            try {
                // Alignment is floored at 1 so the integer division below can't divide by zero.
                int wa = Math.max(1, vc.getWidthAlignment());
                int ha = Math.max(1, vc.getHeightAlignment());
                boolean landscape = width >= height;
                int maxD = Math.max(width, height), minD = Math.min(width, height);
                for (int step = 0; step <= 40; step++) {
                    float s = 1f - (step * 0.02f);
                    // For 1920x1080, step 5 gives s = 0.9, d = 1728 and dd = round(0.9 * 1080) =
                    // 972; a height alignment of 16 then makes h = 960.
                    int d = Math.round(maxD * s);
                    // The loop stops at 41 steps, down to 20% scale, or earlier once the longer
                    // side would drop below 256.
                    if (d < 256) break;
                    int dd = Math.round(d / (float) maxD * minD);
                    int w = landscape ? d : dd, h = landscape ? dd : d;
                    // Rounds each side down to a multiple of its alignment, but never below one
                    // alignment unit.
                    w = Math.max(wa, (w / wa) * wa);
                    h = Math.max(ha, (h / ha) * ha);
                    // Sizes shrink with each step, so the first accepted size is this encoder's
                    // largest; encoders are then compared by area.
                    try { if (vc.isSizeSupported(w, h)) { candidate = new int[]{ w, h }; break; } }
                    catch (Exception ignored) { }
                }
            } catch (Exception ignored) { }
            if (candidate != null) {
                long area = (long) candidate[0] * candidate[1];
                if (area > bestArea) { bestArea = area; best = candidate; }
            }
        }
        // Null when no encoder accepted any tried size.
        return best;
    }

    /**
     * Returns -1 when no encoder supports w x h or none reports an upper rate; fractional limits
     * are floored, e.g. 59.94 becomes 59.
     */
    public static int getMaxFrameRate(int w, int h, String mime) {
        // Try to find the highest fps any encoder can do at w x h.

        int bestFps = -1;

        for (MediaCodecInfo.VideoCapabilities vc : getEncoderVideoCapabilities(mime)) {

            try {
                if (!vc.isSizeSupported(w, h)) continue;

                Range<Double> rates = vc.getSupportedFrameRatesFor(w, h);
                Double upper = rates.getUpper();

                if (upper != null) {
                    bestFps = Math.max(bestFps, (int) Math.floor(upper));
                }

            }
            catch (Exception ignored) { 
            }
            
        }

        return bestFps;
    }
}
