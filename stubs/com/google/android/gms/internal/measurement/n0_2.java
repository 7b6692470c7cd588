// Stand-in for the analytics SDK's "set analytics collection enabled" operation.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public final class n0_2 implements Runnable {
    public final j0 client;
    public final Boolean enabled;
    public final int kind;

    public n0_2(j0 client, Boolean enabled, int kind) {
        this.client = client;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.collectionEnabled = enabled;
        Log.i("FA", "Analytics collection " + (enabled ? "enabled" : "disabled"));
    }
}
