// Stand-in for a merged listener event of the media library; kind 25 is the no-op "iteration finished" event.
package events;

public final class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }
}
