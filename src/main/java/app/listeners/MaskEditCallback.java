package app.listeners;

/**
 * Callback of the privacy-mask editor's view, implemented by PrivacyMasksEditListener.
 */
public interface MaskEditCallback {
}
