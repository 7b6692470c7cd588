/*
 * Binds a PrivacyMasksActivity to both mask editing interfaces; it declares no methods of its own.
 */
package app.listeners;

import de.zallarex.screen.recording.app.PrivacyMasksActivity;

public final class PrivacyMasksEditListener implements MaskEditCallback, MaskEditListener {

    public final PrivacyMasksActivity activity;

    public PrivacyMasksEditListener(PrivacyMasksActivity activity) {
        this.activity = activity;
    }

}
