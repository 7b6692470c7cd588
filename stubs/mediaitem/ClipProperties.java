// Stand-in for the media item's clipping properties built from a clipping builder (MediaItem.ClippingProperties).
package mediaitem;

import com.google.android.gms.internal.ads.y_2;

public final class ClipProperties extends ClipSettings {
    public ClipProperties(y_2 builder) {
        super(builder);
    }
}
