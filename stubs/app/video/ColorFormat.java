// Stand-in for the media library's color description of video (ColorInfo). Values follow the platform's color
// constants: space 1 BT.709, 6 BT.2020; range 1 full; transfer 1 linear, 2 sRGB, 6 PQ, 7 HLG, 10 gamma 2.2.
package app.video;

public final class ColorFormat {
    public static final ColorFormat SDR = new ColorFormat(1, 1, 2, 8, 8, null);

    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public final int lumaBitdepth;
    public final int chromaBitdepth;
    public final byte[] hdrStaticInfo;

    public ColorFormat(int colorSpace, int colorRange, int colorTransfer, int lumaBitdepth, int chromaBitdepth, byte[] hdrStaticInfo) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.lumaBitdepth = lumaBitdepth;
        this.chromaBitdepth = chromaBitdepth;
        this.hdrStaticInfo = hdrStaticInfo;
    }

    /** Space, range and transfer are all set (-1 means unset). */
    public boolean isValid() {
        return colorSpace != -1 && colorRange != -1 && colorTransfer != -1;
    }

    public static boolean isHdr(ColorFormat format) {
        return format != null && (format.colorTransfer == 6 || format.colorTransfer == 7);
    }
}
