// Stand-in for an event of the player copy inside the mobile ads SDK; a is its code (9 = audio becoming noisy).
package com.google.android.gms.internal.ads;

public final class T4 {
    public final int a;

    public T4(int a) {
        this.a = a;
    }
}
