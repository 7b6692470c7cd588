// Stand-in for the video transformer's progress holder (ProgressHolder): progress in percent, 0 to 100.
package transform;

public final class ProgressState {
    public int progress;
}
