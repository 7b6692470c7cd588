/*
 * Forwards the system back gesture, delivered through OnBackInvokedCallback, to the activity's
 * handleBack method.
 */
package app.listeners;

import android.window.OnBackInvokedCallback;

import de.zallarex.screen.recording.app.MainActivity;

public final class BackCallback implements OnBackInvokedCallback {

    public final MainActivity activity;

    public BackCallback(MainActivity activity) { this.activity = activity; }

    @Override 
    public void onBackInvoked() { 
        activity.handleBack(); 
    }
}
