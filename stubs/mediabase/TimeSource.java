// Stand-in for the media library's clock (Clock.DEFAULT); the stand-ins run on the system clock.
package mediabase;

public final class TimeSource {
    public static final TimeSource DEFAULT = new TimeSource();
}
