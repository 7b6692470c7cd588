/*
 * Runs one of two list moves or a retry step, chosen by kind. Kinds 0 and 1 swap the entry at
 * position with its neighbour in two parallel lists, which keeps both lists in the same order, and
 * then run the first Runnable of the callback array. The retry kind is set by the second
 * constructor. It runs a RenameTarget task in the holder's critical section, then processes the
 * pending item directly when a network is connected, or queues a RetryTask otherwise. A
 * ConnectionException reschedules the item at the next position, and the callback runs in a
 * finally block.
 */
package app.listeners;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.effect.RenameTarget;
import store.ClientHandle;
import store.TaskExecutor;
import sync.ConnectionException;
import sync.ConnectionHolder;
import de.zallarex.screen.recording.app.MainActivity;
import retry.RetryContext;
import tasks.RetryTask;
import records.PendingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class MultiTaskRunnable implements Runnable {
    /**
     * source, other and callback hold different types per kind, and run casts them back, so a kind
     * that does not match its constructor throws ClassCastException.
     */
    public final Object source;
    public final int position;
    // 0: swap with the previous entry, 1: swap with the next entry, otherwise a retry attempt
    public final int kind;
    public final Object callback;
    public final Object other;

    public MultiTaskRunnable(final ArrayList list, final int position, final ArrayList otherList, final Runnable[] callbacks, final int kind) {
        this.kind = kind;
        this.source = list;
        this.position = position;
        this.other = otherList;
        this.callback = callbacks;
    }

    public MultiTaskRunnable(final RetryContext retryContext, final PendingItem pendingItem, final int position, final Runnable callback) {
        this.kind = 2;
        this.source = retryContext;
        this.other = pendingItem;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final ArrayList list = (ArrayList)this.source;
                final ArrayList list2 = (ArrayList)this.other;
                final Runnable[] array = (Runnable[])this.callback;
                // position must be at least 1 in both lists. Example: position 3 swaps entries 3
                // and 2; position 0 would use index -1, and Collections.swap throws
                // IndexOutOfBoundsException.
                final int n = this.position - 1;
                Collections.swap(list, this.position, n);
                Collections.swap(list2, this.position, n);
                // Only element 0 is run, and it is read at run time, so it can be assigned after
                // this task is built.
                array[0].run();
                return;
            case 1:
                final ArrayList list3 = (ArrayList)this.source;
                final ArrayList list4 = (ArrayList)this.other;
                final Runnable[] array2 = (Runnable[])this.callback;
                // position + 1 must be below both list sizes. Example: position 2 in lists of size
                // 3 swaps entries 2 and 3 and throws.
                final int n2 = this.position + 1;
                Collections.swap(list3, this.position, n2);
                Collections.swap(list4, this.position, n2);
                array2[0].run();
                return;
            default:
                final RetryContext retryContext = (RetryContext)this.source;
                final PendingItem pendingItem = (PendingItem)this.other;
                final int position = this.position;
                final Runnable runnable = (Runnable)this.callback;
                final ConnectionHolder holder = retryContext.holder;
                try {
                    final ClientHandle clientHandle = retryContext.clientHandle;
                    // A null clientHandle throws NullPointerException here; it is not caught as a
                    // ConnectionException, but the finally block still runs the callback.
                    Objects.requireNonNull(clientHandle);
                    ((TaskExecutor)holder).runCriticalSection(new RenameTarget(9, clientHandle));
                    // With a connected network the item is processed right away; without one a
                    // RetryTask is queued through the same runCriticalSection.
                    final NetworkInfo activeNetworkInfo = ((ConnectivityManager)retryContext.context.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        retryContext.process(pendingItem, position);
                        return;
                    }
                    ((TaskExecutor)holder).runCriticalSection(new RetryTask(retryContext, position, pendingItem));
                }
                catch (ConnectionException ex) {
                    // On a connection failure the item goes to the work scheduler with the
                    // position advanced by one, so 2 becomes 3.
                    retryContext.workScheduler.schedule(pendingItem, position + 1, false);
                }
                finally {
                    // Runs after a direct process, a queued retry, a reschedule or an uncaught
                    // exception alike.
                    runnable.run();
                }
        }
    }
}
