// Stand-in for the media library's listener set (ListenerSet): listeners hear events on the registry's looper.
package mediabase;

import android.os.Handler;
import android.os.Looper;

import events.ListenerEvent;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class ListenerRegistry {
    public final Handler handler;
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public ListenerRegistry(Looper looper, TimeSource clock, ListenerEvent iterationFinished) {
        this.handler = new Handler(looper);
    }

    public void add(Object listener) {
        listeners.add(listener);
    }

    /** Hands the event to every listener, on the registry's looper; any thread may call it. */
    public void send(Consumer<Object> event) {
        handler.post(() -> {
            for (Object listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
