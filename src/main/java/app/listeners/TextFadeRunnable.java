package app.listeners;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Sets a text on one of two {@code MainActivity} views and fades it in;
 * {@code action} 0 targets the title view, any other value the detail text.
 */
public final class TextFadeRunnable implements Runnable {

    public final int action;
    public final MainActivity activity;
    public final String text;

    public TextFadeRunnable(MainActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // Only the fade-in happens here. Alpha rises to 1 over 130 ms from whatever value the view
        // has now.
        switch (this.action) {
            case 0:
                MainActivity activity = this.activity;
                // titleView must be non-null when this runs, and detailText likewise for other
                // actions.
                activity.titleView.setText(this.text);
                activity.titleView.animate().alpha(1.0f).setDuration(130L).start();
                return;
            default:
                MainActivity activity2 = this.activity;
                activity2.detailText.setText(this.text);
                activity2.detailText.animate().alpha(1.0f).setDuration(130L).start();
                return;
        }
    }
}
