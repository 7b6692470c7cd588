// Stand-in for the mobile ads SDK's OnInitializationCompleteListener: told once the SDK is ready.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
