package app.common;

import app.listeners.RenameCallback;
import de.zallarex.screen.recording.app.MainActivity;

/**
 * Rename results for MainActivity, by kind. Kind 9 is the preview's rename: the new name goes
 * into values[0] and the preview's title.
 */
public final class MultiCallback implements RenameCallback {
    public final MainActivity activity;
    public final int kind;
    public final String[] values;

    public MultiCallback(MainActivity activity, int kind, String[] values) {
        this.activity = activity;
        this.kind = kind;
        this.values = values;
    }

    @Override
    public void onNameChanged(String newName) {
        if (kind == 9) {
            values[0] = newName;
            activity.previewTitle = newName;
            activity.previewTitleText.setText(newName);
        }
    }
}
