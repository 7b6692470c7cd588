/*
 * When its dialog is dismissed, removes a runnable held in a shared one-element array from the
 * activity's main handler and shuts down the executor that runs the work.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.concurrent.ExecutorService;

// Cleans up export work when its dialog closes.
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Runnable[] pendingRunnables;
    public final ExecutorService executor;
    public DialogDismissListener(MainActivity activity, Runnable[] pendingRunnables, ExecutorService executor) {
        this.activity = activity;
        this.pendingRunnables = pendingRunnables;
        this.executor = executor;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        Runnable runnable = this.pendingRunnables[0];
        // Slot 0 may still be null if nothing has been scheduled yet.
        if (runnable != null) {
            mainActivity.mainHandler.removeCallbacks(runnable);
        }
        // shutdownNow interrupts running tasks and discards queued ones, so the executor cannot be
        // reused after this.
        this.executor.shutdownNow();
    }
}
