// Stand-in for the obfuscated AndroidX activity lambda that reports a failed intent-sender launch as a cancelled result.
package tasks;

import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.a_2;

public final class DeferredResult implements Runnable {
    public final int requestCode;
    public final int kind;
    public final a_2 registry;
    public final IntentSender.SendIntentException error;

    public DeferredResult(int requestCode, int kind, a_2 registry, IntentSender.SendIntentException error) {
        this.requestCode = requestCode;
        this.kind = kind;
        this.registry = registry;
        this.error = error;
    }

    // Only kind 2 is built: result code 0 (RESULT_CANCELED) with the exception in the data.
    @Override
    public void run() {
        Intent data = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", error);
        registry.dispatchResult(requestCode, 0, data);
    }
}
