// Stand-in for the media player's Timeline: the periods of the media being played.
package media;

public abstract class Timeline {

    public abstract boolean isEmpty();

    // Fills period for the period with this uid and returns it, or returns null when it has none.
    public abstract Period getPeriod(Object uid, Period period);
}
