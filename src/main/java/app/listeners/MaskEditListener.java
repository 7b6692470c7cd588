package app.listeners;

/**
 * Listener of the privacy-mask editor's view, implemented by PrivacyMasksEditListener.
 */
public interface MaskEditListener {
}
