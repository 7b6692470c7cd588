// Stand-in for the media player session's state: the pending request and the listeners' event queue.
package session;

import app.broadcast.EventQueue;

public final class SessionState {
    public Object pending;
    public final EventQueue events = new EventQueue();
}
