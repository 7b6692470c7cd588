// Stand-in for the media item's clipping settings (MediaItem.ClippingProperties); endMs Long.MIN_VALUE is the end of the source.
package mediaitem;

import com.google.android.gms.internal.ads.y_2;

public class ClipSettings {
    public final long startMs;
    public final long endMs;

    public ClipSettings(y_2 builder) {
        this.startMs = builder.a;
        this.endMs = builder.b;
    }
}
