// Stand-in for a bundled library's service-connection client (origin unidentified): runs posted work on its handler.
package app.client;

import android.os.Handler;
import android.os.Looper;

import app.connect.ConnectionHolder;

public class ConnectionClient extends ConnectionHolder {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }
}
