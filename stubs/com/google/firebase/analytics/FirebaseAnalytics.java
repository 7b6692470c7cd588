// Stand-in for the analytics SDK's FirebaseAnalytics: a(params, name) is logEvent; a is the measurement
// client, which logs each event to Logcat while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.j0;

public final class FirebaseAnalytics {
    public static FirebaseAnalytics instance;
    public final j0 a = new j0();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void a(Bundle params, String name) {
        a.logEvent(name, params);
    }
}
