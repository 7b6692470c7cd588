/*
 * Dialog dismiss listener that stops the background work tied to a dialog. It removes up to two
 * pending Runnables from the activity's mainHandler, then calls shutdownNow on the executor. All
 * three kind branches run the same steps.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.concurrent.ExecutorService;

public final class DismissCleanup implements DialogInterface.OnDismissListener {

    /**
     * Each array's element 0 is read at dismiss time, so whatever Runnable is stored there then is
     * removed; a null element is skipped.
     */
    public final Runnable[] primaryTasks;
    public final Runnable[] secondaryTasks;
    public final ExecutorService executor;
    public final MainActivity activity;
    public final int kind;

    public DismissCleanup(MainActivity activity, Runnable[] primaryTasks, Runnable[] secondaryTasks, ExecutorService executor, int kind) {
        this.kind = kind;
        this.activity = activity; this.primaryTasks = primaryTasks; this.secondaryTasks = secondaryTasks; this.executor = executor;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0 -> {
                Handler handler = activity.mainHandler;
                if (primaryTasks[0] != null) handler.removeCallbacks(primaryTasks[0]);
                if (secondaryTasks[0] != null) handler.removeCallbacks(secondaryTasks[0]);
                // shutdownNow interrupts running tasks and drops queued ones; after this the
                // executor rejects new tasks.
                executor.shutdownNow();
            }
            case 1 -> {
                Handler handler = activity.mainHandler;
                if (primaryTasks[0] != null) handler.removeCallbacks(primaryTasks[0]);
                if (secondaryTasks[0] != null) handler.removeCallbacks(secondaryTasks[0]);
                executor.shutdownNow();
            }
            default -> {
                Handler handler = activity.mainHandler;
                if (primaryTasks[0] != null) handler.removeCallbacks(primaryTasks[0]);
                if (secondaryTasks[0] != null) handler.removeCallbacks(secondaryTasks[0]);
                executor.shutdownNow();
            }
        }
    }
}
