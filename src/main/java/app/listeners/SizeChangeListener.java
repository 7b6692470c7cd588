package app.listeners;

/**
 * Marker interface with no methods, implemented by RegionSizeCallback.
 */
public interface SizeChangeListener {
}
