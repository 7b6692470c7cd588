package app.listeners;

import de.zallarex.screen.recording.app.PrivacyMasksActivity;

/**
 * Holds the activity for both mask edit interfaces.
 */
public final class PrivacyMasksClickListener2 implements MaskEditCallback, MaskEditListener {

    public final PrivacyMasksActivity activity;

    public PrivacyMasksClickListener2(PrivacyMasksActivity activity) {
        this.activity = activity;
    }

}
