/*
 * Receives a rectangle as four float edges whenever bounds change.
 */
package app.listeners;

public interface BoundsCallback {
    void onBoundsChanged(float left, float top, float right, float bottom);
}
