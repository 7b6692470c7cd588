// Stand-in for the crash-reporting SDK's serializable keys map: the keys (marked when changed), the
// pending write task, and the session metadata it writes for.
package app.metadata;

import app.keys.KeyMap;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import session.SessionData;

public final class KeysWriter {
    public final AtomicMarkableReference<KeyMap> keys = new AtomicMarkableReference<>(new KeyMap(), false);
    public final AtomicReference<Runnable> pendingTask = new AtomicReference<>();
    public final SessionData owner;
    public final boolean isInternal;

    public KeysWriter(SessionData owner, boolean isInternal) {
        this.owner = owner;
        this.isInternal = isInternal;
    }
}
