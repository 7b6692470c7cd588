// Stand-in for the app store's billing client (Play Billing): the store is a service that is not rebuilt.
// It connects and answers unpaid: no purchases, and every purchase flow ends without a purchase. Results
// arrive on the main thread, as the store's do. Only test code may put a product into ownedProducts.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;

    // The products the store counts as bought. Nothing in the app adds to it; a test may.
    public static final Set<String> ownedProducts = new LinkedHashSet<>();

    public interface SetupListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, String debugMessage, List<String> products);
    }

    public final PurchasesListener purchasesListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean ready;

    public BillingClient(Context context, PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(SetupListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(OK);
        });
    }

    // The products bought so far, as the store's purchases query answers them.
    public void queryPurchases(PurchasesListener listener) {
        handler.post(() -> {
            if (!ready) {
                listener.onPurchasesUpdated(SERVICE_DISCONNECTED, "Not connected", new ArrayList<>());
            } else {
                listener.onPurchasesUpdated(OK, "", new ArrayList<>(ownedProducts));
            }
        });
    }

    // No store takes payment here: the flow ends without a purchase (or finds the product owned).
    public void launchBillingFlow(Activity activity, String productId) {
        handler.post(() -> {
            if (!ready) {
                purchasesListener.onPurchasesUpdated(SERVICE_DISCONNECTED, "Not connected", new ArrayList<>());
            } else if (ownedProducts.contains(productId)) {
                purchasesListener.onPurchasesUpdated(ITEM_ALREADY_OWNED, "Item already owned", new ArrayList<>());
            } else {
                purchasesListener.onPurchasesUpdated(BILLING_UNAVAILABLE, "Billing unavailable: no app store", new ArrayList<>());
            }
        });
    }
}
