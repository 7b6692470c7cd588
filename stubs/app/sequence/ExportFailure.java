// Stand-in for the video transformer's export failure (ExportException).
package app.sequence;

public final class ExportFailure extends Exception {
    public ExportFailure(Throwable cause) {
        super(cause);
    }

    public static ExportFailure forUnexpected(RuntimeException cause) {
        return new ExportFailure(cause);
    }
}
