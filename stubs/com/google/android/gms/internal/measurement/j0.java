// Stand-in for the analytics SDK's measurement client: b(op) runs an operation; events are logged to
// Logcat (tag "FA") while collection is enabled.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.util.Log;

public final class j0 {
    public boolean collectionEnabled = true;
    public String userId;

    public synchronized void b(Runnable op) {
        op.run();
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.i("FA", "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
