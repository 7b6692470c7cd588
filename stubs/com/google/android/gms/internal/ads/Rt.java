// Stand-in for the mobile ads SDK's receiver registry: u maps each receiver to its filter.
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.WeakHashMap;

public final class Rt {
    public final WeakHashMap<BroadcastReceiver, IntentFilter> u = new WeakHashMap<>();
}
