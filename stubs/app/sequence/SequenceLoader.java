// Stand-in for the video transformer's sequence asset loader: it loads the items of a sequence one after another,
// each through a loader of its own, and wraps round to the first item (loopCount) after the last.
package app.sequence;

import java.util.List;

public final class SequenceLoader {
    public final List items;
    public final LoaderFactory loaderFactory;
    public SequenceLoader currentLoader;
    public int currentIndex;
    public int loopCount;
    public int finishedItems;
    public long currentDurationUs;
    public boolean currentItemLoaded;
    public boolean started;
    public boolean released;
    public ExportFailure error;

    public SequenceLoader(List items, LoaderFactory loaderFactory) {
        this.items = items;
        this.loaderFactory = loaderFactory;
    }

    public void start() {
        started = true;
    }

    public void finishCurrentItem() {
        finishedItems++;
    }

    public void release() {
        released = true;
        if (currentLoader != null) {
            currentLoader.release();
        }
    }

    public void onError(ExportFailure error) {
        this.error = error;
        release();
    }
}
