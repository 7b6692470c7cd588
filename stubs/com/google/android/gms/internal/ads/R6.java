// Stand-in for the mobile ads SDK's string-building helper.
package com.google.android.gms.internal.ads;

public final class R6 {
    public static String q(String first, String second) {
        return first + second;
    }

    public static StringBuilder s(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
