package app.listeners;

import android.net.Uri;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * UriCallback that forwards to MainActivity, keyed by a kind:
 *  - 0 : refresh recordings, open the media preview
 *  - 1 : refresh recordings list, show the screenshot dialog
 *  - 2 : refresh recordings
 *  - 3 : refresh recordings list
 *  - 4 : refresh recordings
 *  - other : refresh recordings, open the media preview
 */
public final class UriActionCallback implements UriCallback {

    public static final int KIND_PREVIEW = 0;
    public static final int KIND_SCREENSHOT_LIST = 1;
    public static final int KIND_REFRESH_A = 2;
    public static final int KIND_REFRESH_LIST_A = 3;
    public static final int KIND_REFRESH_B = 4;

    public final int kind;
    public final MainActivity activity;

    public UriActionCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onUriSelected(Uri uri, String displayName) {
        int kind = this.kind;
         MainActivity activity = this.activity;
        // Kinds 2 and 4 behave the same, and unknown kinds act like kind 0. The refresh always
        // runs before the preview or dialog opens.
        switch (kind) {
            case KIND_PREVIEW: {
                activity.refreshRecordings();
                activity.openMediaPreview(uri, displayName, false);
                break;
            }
            case KIND_SCREENSHOT_LIST: {
                // Kinds 1 and 3 call refreshScreenshots, while the others call
                // refreshRecordings.
                activity.refreshScreenshots();
                activity.showScreenshotDialog(uri, displayName);
                break;
            }
            case KIND_REFRESH_A: {
                activity.refreshRecordings();
                break;
            }
            case KIND_REFRESH_LIST_A: {
                activity.refreshScreenshots();
                break;
            }
            case KIND_REFRESH_B: {
                activity.refreshRecordings();
                break;
            }
            default: {
                activity.refreshRecordings();
                activity.openMediaPreview(uri, displayName, false);
                break;
            }
        }
    }
}
