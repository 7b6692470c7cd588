// Stand-in for the GL effects library's GL failure (GlUtil.GlException).
package app.broadcast;

public final class GlError extends Exception {
    public GlError(String message) {
        super(message);
    }
}
