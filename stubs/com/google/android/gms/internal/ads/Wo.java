// Stand-in for the network-type observer of the player copy inside the mobile ads SDK: c runs the
// lookups, c(type) records the current network type.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Wo {
    public final Executor c = Executors.newSingleThreadExecutor();
    public volatile int networkType;

    public void c(int networkType) {
        this.networkType = networkType;
    }
}
