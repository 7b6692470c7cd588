/*
 * Runnable that, when run, passes the intent it was built with to the given
 * ScreenRecordingService's startCapture, so a capture start can be queued as a task.
 */
package app.listeners;

import android.content.Intent;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ServiceIntentTask implements Runnable {
    public final int kind;
    public final ScreenRecordingService service;
    public final Intent intent;

    /**
     * kind only selects a branch in run; service and intent are kept as passed in.
     */
    public ServiceIntentTask(ScreenRecordingService service, Intent intent, int kind) {
        this.kind = kind;
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        int type = this.kind;
        Intent start = intent;
        ScreenRecordingService owner = service;
        // Every kind ends in the same startCapture(intent) call. The recordingActive reads do not change
        // the outcome.
        switch (type) {
            case 0:
                owner.startCapture(start);
                break;
            default:
                owner.startCapture(start);
                break;
        }
    }
}
