package app.broadcast;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import com.google.android.gms.internal.ads.Wo;

/**
 * Callback for TelephonyDisplayInfo changes. Reports 10 to its target when the override network
 * type is one of the NR (5G) overrides, and 5 otherwise.
 */
public final class DisplayInfoCallback extends TelephonyCallback
    implements TelephonyCallback.DisplayInfoListener {

public final int kind;
public final Object target;

/**
 * Kind 0 expects a NetworkTypeObserver target; any other kind casts the target to Wo.
 */
public DisplayInfoCallback(int kind, Object target) {
super();
this.kind = kind;
this.target = target;
}

@Override
public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
  switch(this.kind) {
      case 0: {
          int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
          // Only the NR overrides (NSA, NSA mmWave, advanced) give 10; every other value, including
          // none, gives 5.
          boolean isNr = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
          network.NetworkTypeObserver.updateNetworkType((network.NetworkTypeObserver)this.target, isNr ? 10 : 5);
          return;
      }
      default: {
          int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
          boolean isNr = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
          ((Wo)this.target).c(isNr ? 10 : 5);
          return;
      }
  }
}
}
