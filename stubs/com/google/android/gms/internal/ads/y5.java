// Stand-in for a mobile ads SDK component told of a broadcast by c(); it counts them.
package com.google.android.gms.internal.ads;

public final class y5 {
    public int a;

    public void c() {
        a++;
    }
}
