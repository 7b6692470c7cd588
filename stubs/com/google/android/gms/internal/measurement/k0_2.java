// Stand-in for the analytics SDK's "set user id" operation.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public final class k0_2 implements Runnable {
    public final j0 client;
    public final String value;
    public final int kind;

    public k0_2(j0 client, String value, int kind) {
        this.client = client;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.userId = value;
        if (client.collectionEnabled) Log.i("FA", "Setting user id: " + value);
    }
}
