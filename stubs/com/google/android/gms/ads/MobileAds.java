// Stand-in for the mobile ads SDK's MobileAds: a(...) is initialize(context, listener).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    // Nothing to set up for the placeholder ads; the listener is told on the main thread.
    public static void a(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete();
        });
    }
}
