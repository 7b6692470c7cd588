package app.callbacks;

import app.listeners.StateListener;

/**
 * The recording service's listener on its drawing canvas: DrawingView reaches the service through
 * target to refresh the undo/redo buttons and to drop an empty canvas.
 */
public final class ServiceCallback implements StateListener {
    public final Object target;

    public ServiceCallback(Object target) {
        this.target = target;
    }
}
