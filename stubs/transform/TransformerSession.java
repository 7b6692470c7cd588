// Stand-in for the video transformer's internal export session (TransformerInternal). On its own thread it copies the
// media of the composition's first item to the output path, one chunk per message, so the progress advances and a
// cancel (message 3, arg1 1) stops it between chunks.
package transform;

import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.effect.FrameProcessorFactory;
import app.sequence.ExportFailure;
import assets.FallbackListener;
import callbacks.TransformerCallback;
import compose.MediaComposition;
import encoding.DefaultAssetLoaderFactory;
import factories.IndexedFactory;
import mediabase.Checks;
import mediabase.LooperHandler;
import mediabase.TimeSource;
import mediaitem.ViewProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exports by a plain byte copy, driven by messages on the session's own thread, with progress
 * taken from the bytes copied against the input's available() count; the library's session instead
 * decodes, processes and muxes each track.
 */
public final class TransformerSession implements Handler.Callback {
    // Messages: 0 start, 1 copy the next chunk, 3 end (arg1: 0 completed, 1 cancelled, 2 failed).
    public static final int MSG_START = 0;
    public static final int MSG_COPY = 1;
    public static final int MSG_END = 3;

    public final Context context;
    public final MediaComposition composition;
    public final MuxerOutput output;
    public final TransformerCallback listener;
    public final HandlerThread thread = new HandlerThread("Transformer:Internal");
    /** Opened once the session is released. */
    public final ConditionVariable condition = new ConditionVariable();
    public LooperHandler handler;
    public volatile boolean released;
    public volatile int progress;
    public RuntimeException cancelException;
    public InputStream input;
    public OutputStream outputStream;
    public long totalBytes;
    public long copiedBytes;

    /**
     * Keeps only the context, composition, output and listener; the other arguments are ignored,
     * so the listener runs on this session's thread rather than being posted to the application
     * handler as in the library.
     */
    public TransformerSession(Context context, MediaComposition composition, ExportRequest request, DefaultAssetLoaderFactory assetLoaderFactory, IndexedFactory audioMixerFactory, FrameProcessorFactory frameProcessorFactory, TransformerCallback encoderFactory, MuxerOutput output, TransformerCallback listener, FallbackListener fallbackListener, LooperHandler applicationHandler, ViewProvider viewProvider, TimeSource clock) {
        this.context = context;
        this.composition = composition;
        this.output = output;
        this.listener = listener;
    }

    /** Starts the session's thread; message 0 then starts the export. */
    public void start() {
        thread.start();
        handler = new LooperHandler(new Handler(thread.getLooper(), this));
    }

    public void verifyInternalThreadAlive() {
        Checks.checkState("The transformer's internal thread is dead.", thread.isAlive());
    }

    public int getProgress(ProgressState state) {
        state.progress = progress;
        // Always 2 (available), even before any chunk is copied, where the library's session can
        // also report waiting or unavailable.
        return 2;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (released) {
            return true;
        }
        try {
            switch (message.what) {
                case MSG_START:
                    EditedItem item = (EditedItem) ((ItemSequence) composition.sequences.get(0)).items.get(0);
                    Uri uri = item.mediaEntry.localSource.uri;
                    input = context.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new FileNotFoundException(uri.toString());
                    }
                    totalBytes = input.available();
                    outputStream = new FileOutputStream(output.path);
                    handler.sendMessage(MSG_COPY);
                    break;
                case MSG_COPY:
                    byte[] buffer = new byte[64 * 1024];
                    int count = input.read(buffer);
                    if (count < 0) {
                        end(0, null);
                        break;
                    }
                    outputStream.write(buffer, 0, count);
                    copiedBytes += count;
                    // 100 is reached only once the output is complete.
                    progress = totalBytes > 0 ? (int) Math.min(99, copiedBytes * 100 / totalBytes) : 0;
                    handler.sendMessage(MSG_COPY);
                    break;
                case MSG_END:
                    end(message.arg1, null);
                    break;
                default:
                    return false;
            }
        } catch (IOException | RuntimeException e) {
            end(2, e);
        }
        return true;
    }

    /** Closes the files, tells the listener how the export ended (a cancel is not reported) and quits the thread. */
    public void end(int reason, Exception error) {
        released = true;
        try {
            if (input != null) {
                input.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            if (reason == 1) {
                cancelException = new IllegalStateException(e);
            } else if (reason == 0) {
                reason = 2;
                error = e;
            }
        }
        if (reason == 0) {
            progress = 100;
            listener.onCompleted();
        } else if (reason == 2) {
            listener.onError(new ExportFailure(error));
        }
        thread.quitSafely();
        condition.open();
    }
}
