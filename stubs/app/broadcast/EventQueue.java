// Stand-in for the media player's listener set (ListenerSet): events queued for every listener, delivered on flush.
package app.broadcast;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventQueue {

    public interface Listener {
        void onEvent(int eventFlag, Object event);
    }

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    public final ArrayDeque<Runnable> queued = new ArrayDeque<>();
    public boolean released;

    // eventFlag -1 marks an event without a flag.
    public void queueEvent(int eventFlag, Object event) {
        for (Listener listener : listeners) {
            queued.add(() -> listener.onEvent(eventFlag, event));
        }
    }

    public void flush() {
        while (!released && !queued.isEmpty()) {
            queued.poll().run();
        }
    }

    public void release() {
        released = true;
        listeners.clear();
        queued.clear();
    }
}
