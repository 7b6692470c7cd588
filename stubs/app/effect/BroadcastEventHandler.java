// Stand-in for the audio capabilities receiver of the player copy inside the mobile ads SDK: it keeps the
// capabilities read from the last audio plug broadcast.
package app.effect;

import com.google.android.gms.internal.ads.XF;

public final class BroadcastEventHandler {
    /** The player's audio attributes (dn). */
    public Object handlerConfig;
    /** The routed audio device (NF). */
    public Object handlerOptions;
    public XF capabilities;

    public void handle(XF capabilities) {
        this.capabilities = capabilities;
    }
}
