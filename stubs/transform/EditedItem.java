// Stand-in for the video transformer's edited media item (EditedMediaItem): a media item, whether to drop its audio,
// and its effects.
package transform;

import mediaitem.MediaEntry;

public final class EditedItem {
    public final MediaEntry mediaEntry;
    public final boolean removeAudio;
    public final ItemEffects effects;

    public EditedItem(MediaEntry mediaEntry, boolean removeAudio, ItemEffects effects) {
        this.mediaEntry = mediaEntry;
        this.removeAudio = removeAudio;
        this.effects = effects;
    }
}
