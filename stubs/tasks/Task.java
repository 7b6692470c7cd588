// Stand-in for the analytics SDK's worker task: kind 13 = triggers available, 14 = batches available;
// the measurement service has no triggers or batches to fetch, so it logs the notice.
package tasks;

import android.util.Log;

public final class Task implements Runnable {
    public final int kind;
    public Object target;

    public Task(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.i("FA", (kind == 13 ? "Triggers" : "Batches") + " available, notified by " + target);
    }
}
