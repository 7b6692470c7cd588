// Stand-in for the media item's clipping builder (MediaItem.ClippingConfiguration.Builder), bundled under an ads
// package name: a is the start and b the end in ms; Long.MIN_VALUE is the end of the source.
package com.google.android.gms.internal.ads;

public final class y_2 {
    public long a;
    public long b = Long.MIN_VALUE;

    public y_2() {
    }

    public y_2(int kind) {
    }
}
