// Stands in for the event transport's client-metrics builder (an R8 name that clashes with the ads SDK's td,
// an unrelated class): s the time window, t the per-log-source list, u the global metrics, v the app's package.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;

public final class td {
    public Object s;
    public Object t = new ArrayList<>();
    public Object u;
    public Object v;
}
