// Stand-in for the mobile ads SDK's settings provider: d() gives the store of the display cutout.
package com.google.android.gms.internal.ads;

import display.CutoutStore;

public final class Pd {
    public final CutoutStore store = new CutoutStore();

    public CutoutStore d() {
        return store;
    }
}
