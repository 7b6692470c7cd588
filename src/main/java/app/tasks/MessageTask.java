package app.tasks;

import app.billing.IapManager;
import app.util.ToastHelper;

/**
 * A billing message posted to the UI thread of the manager's screen: shows the string resId as a long toast
 * (kind 2, the only one its caller posts: "connecting to the store" while restoring purchases).
 */
public final class MessageTask implements Runnable {
    public final int resId;
    public final int kind;
    public final IapManager iapManager;

    public MessageTask(int resId, int kind, IapManager iapManager) {
        this.resId = resId;
        this.kind = kind;
        this.iapManager = iapManager;
    }

    @Override
    public final void run() {
        ToastHelper.show(iapManager.activity, resId, iapManager.activity, 1);
    }
}
