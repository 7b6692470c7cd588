package app.broadcast;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import com.google.android.gms.internal.ads.Wo;

/**
 * Callback for TelephonyDisplayInfo changes. Reports 10 to its target when the override network
 * type is 3, 4 or 5, and 5 otherwise.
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
          // Only the overrides 3, 4 and 5 give 10; every other value, including none, gives 5.
          boolean isNr = overrideNetworkType == 3 || overrideNetworkType == 4 || overrideNetworkType == 5;
          network.NetworkTypeObserver.updateNetworkType((network.NetworkTypeObserver)this.target, isNr ? 10 : 5);
          return;
      }
      default: {
          int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
          boolean isNr = overrideNetworkType == 3 || overrideNetworkType == 4 || overrideNetworkType == 5;
          ((Wo)this.target).c(isNr ? 10 : 5);
          return;
      }
  }
}
}
