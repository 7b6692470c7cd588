// Stand-in for the media library's message holder of a handler wrapper (SystemHandlerWrapper's message).
package A;

import android.os.Message;

public final class B_2 {
    public Message a;

    /** Sends the held message to its handler. */
    public void b() {
        a.sendToTarget();
        a = null;
    }
}
