// Stands in for the event transport's critical section that schedules the next upload attempt.
package tasks;

import guard.EventRecorder;
import records.PendingItem;
import retry.RetryContext;

public final class RetryTask implements EventRecorder {
    public final RetryContext uploader;
    public final int attempt;
    public final PendingItem item;

    public RetryTask(RetryContext uploader, int attempt, PendingItem item) {
        this.uploader = uploader;
        this.attempt = attempt;
        this.item = item;
    }

    @Override
    public Object recordEvent() {
        uploader.workScheduler.schedule(item, attempt + 1, false);
        return null;
    }
}
