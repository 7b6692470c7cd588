// Stand-in for a merged class of the video transformer. Kind 21 is the encoder factory holding the requested video
// encoder settings; the (transformer, composition) form is the transformer's session listener, which hands the end of
// an export to the listeners in the transformer's registry.
package callbacks;

import android.content.Context;

import app.sequence.ExportFailure;
import compose.MediaComposition;
import transform.EncoderSettings;
import transform.VideoTransformer;

public final class TransformerCallback {
    public final int kind;
    public final Context context;
    public final EncoderSettings settings;
    public final VideoTransformer transformer;
    public final MediaComposition composition;

    public TransformerCallback(Context context, int kind, EncoderSettings settings) {
        this.kind = kind;
        this.context = context;
        this.settings = settings;
        this.transformer = null;
        this.composition = null;
    }

    public TransformerCallback(VideoTransformer transformer, MediaComposition composition) {
        this.kind = 0;
        this.context = transformer.context;
        this.settings = null;
        this.transformer = transformer;
        this.composition = composition;
    }

    /** Called on the session's thread; the export is over once the listeners hear of it. */
    public void onCompleted() {
        transformer.listeners.handler.post(() -> transformer.internal = null);
        transformer.listeners.send(listener -> ((VideoTransformer.Listener) listener).onCompleted(composition));
    }

    public void onError(ExportFailure error) {
        transformer.listeners.handler.post(() -> transformer.internal = null);
        transformer.listeners.send(listener -> ((VideoTransformer.Listener) listener).onError(composition, error));
    }
}
