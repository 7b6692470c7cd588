// Stand-in for the mobile ads SDK's AdSize: a banner size in dp.
package app.adsdk;

import android.content.Context;

public final class BannerSize {
    public final int widthDp;
    public final int heightDp;

    private BannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    // Anchored adaptive banner for the current orientation: the given width, a standard banner height.
    public static BannerSize forWidth(Context context, int widthDp) {
        return new BannerSize(widthDp, widthDp >= 728 ? 90 : 50);
    }
}
