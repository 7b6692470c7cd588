package app.listeners;

/**
 * Callback of the privacy-mask editor's view, implemented by PrivacyMasksClickListener2.
 */
public interface MaskEditCallback {
}
