// Stand-in for the GL effects library's failure of the output stage's GL work.
package app.broadcast;

public final class GraphicsException extends Exception {
    public GraphicsException(String message) {
        super(message);
    }
}
