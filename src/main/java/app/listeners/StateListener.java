package app.listeners;

/**
 * Listener of a DrawingView's stroke lists (draw, undo, redo, clear); the view hands each change
 * to it through notifyStateChanged.
 */
public interface StateListener {
}
