// Stand-in for the media player's Timeline.Period: where a period starts in its window.
package media;

public final class Period {
    public long offsetUs;
}
