package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import de.zallarex.screen.recording.app.TileLaunchActivity;

/**
 * Click listener for the declined-capture screen of TileLaunchActivity. Mode 0 clears the screen
 * and asks for screen capture consent again; any other mode closes the task.
 */
public final class TileClickListener implements View.OnClickListener {

    public final int mode;
    public final TileLaunchActivity activity;

    public TileClickListener(TileLaunchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                View contentView = activity.findViewById(android.R.id.content);
                if (contentView instanceof ViewGroup) {
                    ((ViewGroup) contentView).removeAllViews();
                }
                // Request code 4321 is the one TileLaunchActivity.onActivityResult records on.
                activity.startActivityForResult(RecordingUtils.createCaptureIntent(activity.projectionManager, activity), 4321);
                return;
            }
            default: {
                activity.finishAndRemoveTask();
            }
        }
    }

}
