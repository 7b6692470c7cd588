// Stand-in for the video transformer's composition (Composition): sequences of edited items plus effects on the whole.
package compose;

import transform.ItemEffects;

import java.util.List;

public final class MediaComposition {
    public final List sequences;
    public final ItemEffects effects;
    public final boolean forceAudioTrack;

    public MediaComposition(List sequences, ItemEffects effects, boolean forceAudioTrack) {
        this.sequences = sequences;
        this.effects = effects;
        this.forceAudioTrack = forceAudioTrack;
    }
}
