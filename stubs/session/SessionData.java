// Stand-in for the crash-reporting SDK's user metadata of a session: its id, file store and user id.
package session;

import java.util.concurrent.atomic.AtomicMarkableReference;

import sessionfiles.SessionFileStore;

public final class SessionData {
    public final String sessionId;
    public final SessionFileStore store;
    public final AtomicMarkableReference<String> userIdRef = new AtomicMarkableReference<>(null, false);

    public SessionData(String sessionId, SessionFileStore store) {
        this.sessionId = sessionId;
        this.store = store;
    }
}
