// Stands in for the event transport's schedule callback: null on success, else the error.
package transport;

public interface ResultCallback {
    void onResult(Exception error);
}
