package app.tasks;

import android.widget.Toast;

import app.billing.IapManager;

/**
 * Tells the user a billing message (resId) on the manager's activity: kind 0 briefly, any other kind
 * (2: the store is still connecting) for longer.
 */
public final class MessageTask implements Runnable {

    public final int resId;
    public final int kind;
    public final IapManager manager;

    public MessageTask(int resId, int kind, IapManager manager) {
        this.resId = resId;
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        Toast.makeText(manager.activity, resId, kind == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
