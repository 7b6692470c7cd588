// Stand-in for the video transformer's fallback listener (FallbackListener), which reports format changes the
// encoder forces to the listeners of the composition.
package assets;

import compose.MediaComposition;
import mediabase.ListenerRegistry;
import mediabase.LooperHandler;
import transform.ExportRequest;

public final class FallbackListener {
    public final MediaComposition composition;
    public final ListenerRegistry listeners;
    public final LooperHandler handler;
    public final ExportRequest request;

    public FallbackListener(MediaComposition composition, ListenerRegistry listeners, LooperHandler handler, ExportRequest request) {
        this.composition = composition;
        this.listeners = listeners;
        this.handler = handler;
        this.request = request;
    }
}
