/*
 * Resizes the preview when the player reports a new video size, keeping the activity's stored
 * rotation and aspect in step with the video, then queues a follow-up task on the preview view.
 */
package app.listeners;

import android.media.MediaPlayer;

import de.zallarex.screen.recording.app.MainActivity;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final MainActivity activity;

    public VideoSizeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
        MainActivity activity = this.activity;
        // Zero or negative sizes are ignored, so the preview keeps its last layout.
        if (videoWidth <= 0 || videoHeight <= 0) return;

        // drop a 90/270 rotation when the orientation of the video changed
        boolean prevLandscape = activity.aspectWidth >= activity.aspectHeight;
        boolean newLandscape  = videoWidth >= videoHeight;
        int     curRot        = activity.rotationDegrees;
        // Only a quarter turn is reset; 0 or 180 degrees stays as it is.
        if ((curRot == 90 || curRot == 270) && newLandscape != prevLandscape) {
            activity.rotationDegrees = 0;
            curRot = 0;
        }

        // re-layout preview
        activity.aspectWidth  = videoWidth;
        activity.aspectHeight = videoHeight;
        // With a quarter turn width and height swap, so 1080x1920 at 90 degrees lays out as
        // 1920x1080.
        int pw = (curRot == 90 || curRot == 270) ? videoHeight : videoWidth;
        int ph = (curRot == 90 || curRot == 270) ? videoWidth  : videoHeight;
        activity.updatePreviewAspect(pw, ph);
        VideoSizeTask applyTask = new VideoSizeTask(activity, 20);
        // Posting to the preview view runs the task on the UI thread after this callback returns.
        activity.previewTexture.post(applyTask);
    }
}
