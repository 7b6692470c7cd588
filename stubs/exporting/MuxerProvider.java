// Stand-in for the video transformer's muxer factory (DefaultMuxer.Factory); delegate tells the MIME types it takes.
package exporting;

import factories.IndexedFactory;

public final class MuxerProvider {
    public final int kind;
    public final IndexedFactory delegate;

    public MuxerProvider(int kind) {
        this.kind = kind;
        this.delegate = new IndexedFactory(kind);
    }
}
