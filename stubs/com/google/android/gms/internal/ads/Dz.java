// Stand-in for the context holder the mobile ads SDK's player copy passes when it registers a receiver.
package com.google.android.gms.internal.ads;

public final class Dz {
}
