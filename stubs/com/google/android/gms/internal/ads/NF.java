// Stand-in for the routed audio device of the player copy inside the mobile ads SDK.
package com.google.android.gms.internal.ads;

public final class NF {
}
