/*
 * Delivers an int value to the activity on whichever thread runs it, as a toast, a deferred result
 * or a vertical scroll position, depending on mode.
 */
package app.listeners;

import android.widget.ScrollView;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int value;

    public ScrollRunnable(MainActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int value = this.value;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0 -> {
                // While the intro is showing, the value is toasted at once; otherwise it is parked
                // in pendingResult for later.
                if (activity.isIntroActive) {
                    app.util.ToastHelper.show(activity, value, activity, Toast.LENGTH_LONG);
                } else {
                    activity.pendingResult = value;
                }
            }
            case 1 -> {
                ScrollView scrollView = activity.mainScroll;
                // Does nothing if the scroll view is not set up yet.
                if (scrollView != null) scrollView.scrollTo(0, value);
            }
            default -> {
                app.util.ToastHelper.show(activity, value, activity, Toast.LENGTH_LONG);
            }
        }
    }
}
