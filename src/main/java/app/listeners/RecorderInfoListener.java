/*
 * Watches MediaRecorder info events; when the file-size or duration limit is reached it logs that
 * and posts ServiceRecoveryTask kind 1 to the service's uiHandler, while other info codes are
 * ignored.
 */
package app.listeners;

import android.media.MediaRecorder;
import android.util.Log;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener 
{
    public final ScreenRecordingService service;

    public RecorderInfoListener(ScreenRecordingService service) { this.service = service; }
    
    @Override public void onInfo(MediaRecorder recorder, int what, int extra) 
    {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) 
        {
            Log.w("ScreenRecordingService", "MediaRecorder limit reached what=" + what);
            // Posted rather than run here, so recovery happens later on uiHandler's thread,
            // outside this callback.
            service.uiHandler.post(new ServiceRecoveryTask(service, 1));
        }
        return;
    }
}
