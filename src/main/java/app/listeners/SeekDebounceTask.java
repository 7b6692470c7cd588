/*
 * Each mode schedules a DeferredTask with its own fixed DeferredTask mode: 0 gives 5, 1 gives 0, 2
 * gives 3, 3 gives 6, 4 gives 1, 5 gives 4, anything else gives 2. The time arrays, executor, uri,
 * size and image view are passed through unchanged, so the deferred task reads whatever the arrays
 * hold when it finally runs.
 */
package app.listeners;

import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.concurrent.ExecutorService;

/**
 * Debouncer: each run cancels the DeferredTask still pending in pendingTask[0] and posts a new one
 * 120 ms later. Only the last call within 120 ms runs. All instances sharing one pendingTask array
 * cancel each other.
 */
public final class SeekDebounceTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Single-slot holder for the last scheduled task; it must be the same array in every debouncer
     * that should cancel the others.
     */
    public final Runnable[] pendingTask;
    /**
     * Shared arrays handed on unread; callers may keep changing them until the deferred task
     * fires.
     */
    public final long[] startTimes;
    public final long[] endTimes;
    public final ExecutorService executor;
    public final Uri uri;
    public final int width;
    public final int height;
    public final ImageView imageView;
    /**
     * type selects the DeferredTask mode through the mapping in run.
     */
    public SeekDebounceTask(MainActivity activity, Runnable[] pendingTask, long[] startTimes, long[] endTimes, ExecutorService executor, Uri uri, int width, int height, ImageView imageView, int type) {
        this.mode = type;
        this.activity = activity;
        this.pendingTask = pendingTask;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
        this.executor = executor;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                MainActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                Runnable[] runs = pendingTask;
                // removeCallbacks matches by identity, so it only cancels the exact instance
                // stored in the slot by the previous run.
                if (runs[0] != null) handler.removeCallbacks(runs[0]);
                // Storing the new task in the slot inside the call keeps the slot pointing at the
                // one task now queued on the main handler.
                handler.postDelayed(runs[0] = new DeferredTask(activity, startTimes, endTimes, executor, uri, width, height, imageView, 5), 120);
                break;
            case 1:
                MainActivity activity1 = this.activity;
                Handler handler1 = activity1.mainHandler;
                Runnable[] runs1 = pendingTask;
                // Same cancel-and-replace step as mode 0; only the DeferredTask mode differs.
                if (runs1[0] != null) handler1.removeCallbacks(runs1[0]);
                handler1.postDelayed(runs1[0] = new DeferredTask(activity1, startTimes, endTimes, executor, uri, width, height, imageView, 0), 120);
                break;
            case 2:
                MainActivity activity2 = this.activity;
                Handler handler2 = activity2.mainHandler;
                Runnable[] runs2 = pendingTask;
                if (runs2[0] != null) handler2.removeCallbacks(runs2[0]);
                handler2.postDelayed(runs2[0] = new DeferredTask(activity2, startTimes, endTimes, executor, uri, width, height, imageView, 3), 120);
                break;
            case 3:
                MainActivity activity3 = this.activity;
                Handler handler3 = activity3.mainHandler;
                Runnable[] runs3 = pendingTask;
                if (runs3[0] != null) handler3.removeCallbacks(runs3[0]);
                handler3.postDelayed(runs3[0] = new DeferredTask(activity3, startTimes, endTimes, executor, uri, width, height, imageView, 6), 120);
                break;
            case 4:
                MainActivity activity4 = this.activity;
                Handler handler4 = activity4.mainHandler;
                Runnable[] runs4 = pendingTask;
                if (runs4[0] != null) handler4.removeCallbacks(runs4[0]);
                handler4.postDelayed(runs4[0] = new DeferredTask(activity4, startTimes, endTimes, executor, uri, width, height, imageView, 1), 120);
                break;
            case 5:
                MainActivity activity5 = this.activity;
                Handler handler5 = activity5.mainHandler;
                Runnable[] runs5 = pendingTask;
                if (runs5[0] != null) handler5.removeCallbacks(runs5[0]);
                handler5.postDelayed(runs5[0] = new DeferredTask(activity5, startTimes, endTimes, executor, uri, width, height, imageView, 4), 120);
                break;
            // Negative values and values above 5 all land here.
            default:
            MainActivity activity6 = this.activity;
            Handler handler6 = activity6.mainHandler;
            Runnable[] runs6 = pendingTask;
            if (runs6[0] != null) handler6.removeCallbacks(runs6[0]);
            handler6.postDelayed(runs6[0] = new DeferredTask(activity6, startTimes, endTimes, executor, uri, width, height, imageView, 2), 120);
                break;
        }
    }
}
