// Stands in for the event transport's failure to enter the guard's critical section.
package sync;

public final class ConnectionException extends RuntimeException {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
