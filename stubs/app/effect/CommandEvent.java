// Stand-in for the media player session's event lambda: a session command for the listeners.
package app.effect;

import session.SessionCommand;
import session.SessionState;

public final class CommandEvent {
    public final SessionState session;
    public final SessionCommand command;

    public CommandEvent(SessionState session, SessionCommand command) {
        this.session = session;
        this.command = command;
    }
}
