// Stand-in for the event queue of the player copy inside the mobile ads SDK: b(event) queues an event.
package com.google.android.gms.internal.ads;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class Up {
    public final ConcurrentLinkedQueue<T4> events = new ConcurrentLinkedQueue<>();

    public void b(T4 event) {
        events.add(event);
    }
}
