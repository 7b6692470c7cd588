// Stand-in for the analytics SDK's flag check run when triggers are available; a() tells whether trigger
// handling is on.
package com.google.android.gms.internal.measurement;

public final class F3_2 {
    public static boolean triggersEnabled = true;

    public static boolean a() {
        return triggersEnabled;
    }
}
