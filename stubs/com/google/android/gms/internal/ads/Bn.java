// Stand-in for the mobile ads SDK's connectivity task: reads the active network and reports its type to
// the receiver's Wo (1 offline, 2 wifi, 7 ethernet, 0 other).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.broadcast.MultiplexReceiver;

public final class Bn implements Runnable {
    public final MultiplexReceiver receiver;
    public final int kind;
    public final Context context;

    public Bn(MultiplexReceiver receiver, int kind, Context context) {
        this.receiver = receiver;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int type = info == null || !info.isConnected() ? 1
                : info.getType() == ConnectivityManager.TYPE_WIFI ? 2
                : info.getType() == ConnectivityManager.TYPE_ETHERNET ? 7 : 0;
        ((Wo) receiver.target).c(type);
    }
}
