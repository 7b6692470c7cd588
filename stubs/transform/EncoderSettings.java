// Stand-in for the video transformer's requested video encoder settings (VideoEncoderSettings); -1 leaves a value to the encoder.
package transform;

public final class EncoderSettings {
    public static final EncoderSettings DEFAULT = new EncoderSettings(-1, -1, -1, false);

    public final int bitrate;
    public final int profile;
    public final int level;
    public final boolean enableHighQualityTargeting;

    public EncoderSettings(int bitrate, int profile, int level, boolean enableHighQualityTargeting) {
        this.bitrate = bitrate;
        this.profile = profile;
        this.level = level;
        this.enableHighQualityTargeting = enableHighQualityTargeting;
    }
}
