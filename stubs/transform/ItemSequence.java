// Stand-in for the video transformer's sequence of edited items, played one after another (EditedMediaItemSequence).
package transform;

import java.util.List;

public final class ItemSequence {
    public final List items;

    public ItemSequence(List items) {
        this.items = items;
    }
}
