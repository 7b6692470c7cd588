// Stand-in for the mobile ads SDK's screen-state monitor (instance d): b is "screen off", and a(off, c)
// runs the callbacks in c when the state changes.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public final class ut {
    public static final ut d = new ut();
    public boolean b;
    public final List<Runnable> c = new ArrayList<>();

    public void a(boolean screenOff, List<Runnable> callbacks) {
        if (screenOff == b) return;
        for (Runnable callback : new ArrayList<>(callbacks)) callback.run();
    }
}
