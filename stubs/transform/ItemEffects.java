// Stand-in for the video transformer's effects of an item or composition (Effects): audio processors and video effects.
package transform;

import java.util.Collections;
import java.util.List;

public final class ItemEffects {
    public static final ItemEffects NONE = new ItemEffects(Collections.emptyList(), Collections.emptyList());

    public final List audioEffects;
    public final List videoEffects;

    public ItemEffects(List audioEffects, List videoEffects) {
        this.audioEffects = audioEffects;
        this.videoEffects = videoEffects;
    }
}
