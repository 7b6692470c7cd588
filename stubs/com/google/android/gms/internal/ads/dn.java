// Stand-in for the audio attributes of the player copy inside the mobile ads SDK.
package com.google.android.gms.internal.ads;

public final class dn {
}
