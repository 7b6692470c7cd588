// Stand-in for the media player's analytics event lambdas: an event of the given kind (23 = player released).
package app.callbacks;

public final class IndexedCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }
}
