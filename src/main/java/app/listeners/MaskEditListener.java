package app.listeners;

/**
 * Listener of the privacy-mask editor's view, implemented by PrivacyMasksClickListener2.
 */
public interface MaskEditListener {
}
