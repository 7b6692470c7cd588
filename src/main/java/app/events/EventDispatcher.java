package app.events;

import scheduling.WorkScheduler;

import runtime.DeliveryRuntime;

import backends.BackendRegistry;

import store.ClientHandle;

import sync.ConnectionHolder;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Holds what BackgroundTask kind 0 and recordEvent use: backends for lookup, guard for
 * the critical section, eventStore for storage, and workScheduler for scheduling.
 */
public final class EventDispatcher implements EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(DeliveryRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry backends;
    public final WorkScheduler workScheduler;
    public final ClientHandle eventStore;
    public final ConnectionHolder guard;

    public EventDispatcher(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, ClientHandle clientHandle, ConnectionHolder connectionHolder) {
        this.executor = executor;
        this.backends = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = clientHandle;
        this.guard = connectionHolder;
    }
}
