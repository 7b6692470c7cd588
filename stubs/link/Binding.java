// Stand-in for the media player session's binding between a controller and its session state.
package link;

public final class Binding {
    public Object state;
}
