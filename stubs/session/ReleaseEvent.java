// Stand-in for the media player session's event lambda: the binding was released.
package session;

import link.Binding;

public final class ReleaseEvent {
    public final Binding binding;

    public ReleaseEvent(Binding binding) {
        this.binding = binding;
    }
}
