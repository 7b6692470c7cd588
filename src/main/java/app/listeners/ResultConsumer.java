/*
 * Maps an Integer result to a VideoSizeTask posted to the activity's UI thread: 2 gives variant 9,
 * 1 gives variant 10, and any other value does nothing. A null value throws on unboxing.
 */
package app.listeners;

import de.zallarex.screen.recording.app.MainActivity;

public final class ResultConsumer implements java.util.function.Consumer<Integer> {
    public final MainActivity activity;

    public ResultConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Integer mode) {
        if (mode == 2) {
            activity.runOnUiThread(new VideoSizeTask(activity, 9));
        } else if (mode == 1) {
            activity.runOnUiThread(new VideoSizeTask(activity, 10));
        }
    }
}
