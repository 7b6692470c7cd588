// Stand-in for a mobile ads SDK component told of a broadcast by c(state); it keeps the last state.
package com.google.android.gms.internal.ads;

public final class a6 {
    public int a;

    public void c(int state) {
        a = state;
    }
}
