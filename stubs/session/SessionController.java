// Stand-in for the media player session's controller, bound to its session.
package session;

import link.Binding;

public final class SessionController {
    public Binding binding;
}
