package app.callbacks;

import android.net.Uri;

import app.listeners.BoundsCallback;
import app.listeners.CropTransform;
import app.listeners.RecordingUtils;
import app.listeners.UriActionCallback;
import de.zallarex.screen.recording.app.MainActivity;

/**
 * The crop result of the image editor's preview dialog (VideoFrameTask mode 1): saves the chosen
 * rectangle of the image as a new image, "<name>-cropped", or with zoom "<name>-zoomed", stretched
 * back to the image's size. The new image is then listed and shown.
 */
public final class RecordingResultCallback implements BoundsCallback {
    public final MainActivity activity;
    public final Uri uri;
    public final String name;
    public final boolean zoom;

    public RecordingResultCallback(MainActivity activity, Uri uri, String name, boolean zoom) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
        this.zoom = zoom;
    }

    @Override
    public void onBoundsChanged(float left, float top, float width, float height) {
        RecordingUtils.saveImageInBackground(activity, uri, name, zoom ? "zoomed" : "cropped", true,
                new CropTransform(left, top, width, height, zoom), new UriActionCallback(activity, UriActionCallback.KIND_SCREENSHOT_LIST));
    }
}
