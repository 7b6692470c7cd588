package app.listeners;

import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ScreenshotService;

/**
 * Stops ScreenshotService after a failure: kind 0 the virtual display could not be created,
 * any other kind the frame could not be captured or saved.
 */
public final class ScreenshotStopTask implements Runnable {
    public final ScreenshotService service;
    public final int kind;

    public ScreenshotStopTask(ScreenshotService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.finishWithError(service.getString(kind == 0 ? R.string.screenshot_capture_failed : R.string.screenshot_save_failed));
    }
}
