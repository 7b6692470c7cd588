package app.billing;

import android.content.Context;

import app.broadcast.TaskRunnable;
import app.effect.DispatchRunnable;
import app.listeners.ScrollRunnable;
import app.state.RecordingState;

import com.android.billingclient.api.BillingClient;

import java.util.List;
import java.util.Locale;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * The pro purchase over the app store's billing client: connects, asks which products were bought, and
 * buys pro. Only a bought pro makes proPurchased true; then every ad is disabled (DispatchRunnable 17).
 */
public final class IapManager implements BillingClient.SetupListener, BillingClient.PurchasesListener {

    public static final String PRO_PRODUCT_ID = "pro_upgrade";

    public final Context context;
    public final MainActivity activity;
    public final RecordingState host;
    public final BillingClient client;
    public boolean proPurchased;
    // Set by "restore purchases": the next answer is reported to the user.
    public boolean alreadyOwned;
    // Set by a purchase asked for before the store connected: the flow starts once it is.
    public boolean purchaseRequested;

    public IapManager(MainActivity activity, RecordingState host) {
        this.context = activity;
        this.activity = activity;
        this.host = host;
        this.client = new BillingClient(activity, this);
    }

    public final boolean isReady() {
        return client.isReady();
    }

    public final void startConnection() {
        client.startConnection(this);
    }

    @Override
    public final void onBillingSetupFinished(int responseCode) {
        if (responseCode != BillingClient.OK) return;
        queryPurchases();
        if (purchaseRequested) {
            purchaseRequested = false;
            client.launchBillingFlow(activity, PRO_PRODUCT_ID);
        }
    }

    public final void queryPurchases() {
        client.queryPurchases(this);
    }

    public final void launchPurchase() {
        if (!isReady()) {
            purchaseRequested = true;
            startConnection();
            activity.runOnUiThread(new ScrollRunnable(activity, R.string.store_connecting, 2));
            return;
        }
        client.launchBillingFlow(activity, PRO_PRODUCT_ID);
    }

    // Answers of the purchases query and of the purchase flow, on the main thread.
    @Override
    public final void onPurchasesUpdated(int responseCode, String debugMessage, List<String> products) {
        boolean restoring = alreadyOwned;
        switch (responseCode) {
            case BillingClient.OK:
                alreadyOwned = false;
                if (products.contains(PRO_PRODUCT_ID)) {
                    boolean wasPro = proPurchased;
                    proPurchased = true;
                    if (!wasPro) activity.runOnUiThread(new DispatchRunnable(17, host));
                    if (restoring) activity.runOnUiThread(new ScrollRunnable(activity, R.string.pro_restored, 2));
                } else if (restoring) {
                    activity.runOnUiThread(new ScrollRunnable(activity, R.string.pro_nothing_restored, 2));
                }
                return;
            case BillingClient.ITEM_ALREADY_OWNED:
                // Bought before: the query finds it and turns pro on.
                queryPurchases();
                return;
            case BillingClient.USER_CANCELED:
                return;
            default:
                alreadyOwned = false;
                activity.runOnUiThread(new TaskRunnable(this, 23, debugMessage));
        }
    }

    // The store's message as the error dialog shows it.
    public static String formatError(String error) {
        if (error == null || error.trim().isEmpty()) return "unknown error";
        return error.trim().replace('_', ' ').toLowerCase(Locale.ROOT);
    }
}
