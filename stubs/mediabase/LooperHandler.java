// Stand-in for the media library's handler wrapper (HandlerWrapper): a Handler plus message holders to send on it.
package mediabase;

import android.os.Handler;

import A.B_2;

public final class LooperHandler {
    public final Handler handler;

    public LooperHandler(Handler handler) {
        this.handler = handler;
    }

    /** An empty message holder; the caller fills in the message and sends it. */
    public static B_2 obtain() {
        return new B_2();
    }

    public boolean sendMessage(int what) {
        return handler.sendEmptyMessage(what);
    }
}
