// Stand-in for the video transformer's muxer wrapper (MuxerWrapper): the output file path of an export.
package transform;

import callbacks.TransformerCallback;
import exporting.MuxerProvider;

public final class MuxerOutput {
    public final String path;
    public final MuxerProvider muxerFactory;

    public MuxerOutput(String path, MuxerProvider muxerFactory, TransformerCallback listener) {
        this.path = path;
        this.muxerFactory = muxerFactory;
    }
}
