package app.events;

import scheduling.RecordingState;

import runtime.DeliveryRuntime;

import backends.BackendRegistry;

import store.ClientHandle;

import sync.ConnectionHolder;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Holds what BackgroundTask kind 0 and recordEvent use: backends for lookup, transportRuntime for
 * the critical section, scheduler for storage, and clock for scheduling.
 */
public final class EventDispatcher implements CanvasView {
    public static final Logger LOGGER = Logger.getLogger(DeliveryRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry backends;
    public final RecordingState clock;
    public final ClientHandle scheduler;
    public final ConnectionHolder transportRuntime;

    public EventDispatcher(Executor executor, BackendRegistry backendRegistry, RecordingState recordingState, ClientHandle clientHandle, ConnectionHolder connectionHolder) {
        this.executor = executor;
        this.backends = backendRegistry;
        this.clock = recordingState;
        this.scheduler = clientHandle;
        this.transportRuntime = connectionHolder;
    }
}
