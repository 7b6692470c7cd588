// Stand-in for the Guava-like collection builder's capacity helper bundled with the app (expandedCapacity).
package com.google.android.gms.internal.ads;

public final class Jv {

    // Grows by half plus one, but at least to the needed capacity.
    public static int d(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        long grown = oldCapacity + (oldCapacity >> 1) + 1L;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(grown, minCapacity));
    }
}
