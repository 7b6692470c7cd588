// Stand-in for the profile installer's handler helper: an asynchronous Handler on a looper.
package app.profile;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlers {

    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
