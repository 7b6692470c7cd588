// Stand-in for the mobile ads SDK's global component container (instance).
package container;

import com.google.android.gms.internal.ads.Pd;

public final class AppContainer {
    public static final AppContainer instance = new AppContainer();
    public final Pd cutoutProvider = new Pd();
}
