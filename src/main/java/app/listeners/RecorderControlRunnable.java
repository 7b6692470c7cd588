/*
 * Makes one resume or pause call on a MediaRecorder and reports the outcome by posting a
 * ServiceActionTask to the service's uiHandler. Action 0 resumes and posts code 24 on success or
 * 25 on failure; any other action pauses and posts 18 or 19. Only a RuntimeException from the
 * recorder is caught.
 */
package app.listeners;

import android.media.MediaRecorder;
import android.os.Handler;

import de.zallarex.screen.recording.app.ScreenRecordingService;

/**
 * Resumes (action 0) or pauses (any other action) the recorder, then posts a
 * {@link ServiceActionTask} to the service's UI handler that reports success
 * or failure.
 */
public final class RecorderControlRunnable implements Runnable {

    public final int action;
    public final ScreenRecordingService service;
    public final MediaRecorder recorder;

    public RecorderControlRunnable(ScreenRecordingService service,
                                   MediaRecorder recorder, int action) {
        this.action = action;
        this.service = service;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        int selector = action;
         MediaRecorder recorder = this.recorder;
        ScreenRecordingService service = this.service;
        // Results are posted to uiHandler rather than run here, so each task executes on that
        // handler's thread whatever thread runs this runnable.
        Handler handler = service.uiHandler;
        switch (selector) {
            case 0: {
                try {
                    recorder.resume();
                    // The success task is built and posted only after resume returns, so a
                    // throwing resume posts only the error task.
                    Runnable onSuccess = new ServiceActionTask(service, 24);
                    handler.post(onSuccess);
                } catch (RuntimeException e) {
                    Runnable onError = new ServiceActionTask(service, 25);
                    handler.post(onError);
                    break;
                }
                break;
            }
            default: {
                try {
                    recorder.pause();
                    Runnable onSuccess = new ServiceActionTask(service, 18);
                    handler.post(onSuccess);
                } catch (RuntimeException e) {
                    Runnable onError = new ServiceActionTask(service, 19);
                    handler.post(onError);
                }
            }
        }
    }
}
