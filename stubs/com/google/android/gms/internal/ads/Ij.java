// Stand-in for the mobile ads SDK's NativeAd.Image: t is its drawable.
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;

public final class Ij {
    public final Drawable t;

    public Ij(Drawable t) {
        this.t = t;
    }
}
