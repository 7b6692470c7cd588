// Stand-in for the video transformer bundled with the app (Transformer): an export runs on a TransformerSession and
// ends with an event to the listeners added to the transformer's registry.
package transform;

import android.content.Context;
import android.os.Looper;

import app.effect.FrameProcessorFactory;
import app.sequence.ExportFailure;
import callbacks.TransformerCallback;
import compose.MediaComposition;
import exporting.MuxerProvider;
import factories.IndexedFactory;
import mediabase.Checks;
import mediabase.ListenerRegistry;

public final class VideoTransformer {

    /** An export listener; it hears how an export ended, on the transformer's looper. */
    public interface Listener {
        void onCompleted(MediaComposition composition);

        void onError(MediaComposition composition, ExportFailure error);
    }

    public final Context context;
    public final ListenerRegistry listeners;
    public final Looper looper;
    /** The running export, or null. */
    public TransformerSession internal;

    public VideoTransformer(Context context, ExportRequest request, ListenerRegistry listeners, IndexedFactory audioMixerFactory, FrameProcessorFactory frameProcessorFactory, TransformerCallback encoderFactory, MuxerProvider muxerFactory, Looper looper) {
        this.context = context;
        this.listeners = listeners;
        this.looper = looper;
    }

    public void verifyThread() {
        Checks.checkState("The transformer is used off its looper's thread.", Looper.myLooper() == looper);
    }

    /**
     * Sets state.progress while an export runs. Returns 0 when no export runs and 2 when the progress is set.
     */
    public int getProgress(ProgressState state) {
        verifyThread();
        return internal == null ? 0 : internal.getProgress(state);
    }
}
