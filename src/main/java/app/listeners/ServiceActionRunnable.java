package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ScreenRecordingService;

/**
 * Applies a state change to the service. The {@code action} index selects
 * which change to apply and {@code enabled} holds the new value.
 */
public final class ServiceActionRunnable implements Runnable {

    public final int action;
    public final ScreenRecordingService service;
    public final boolean enabled;

    /**
     * @param service  target service.
     * @param enabled  new value for the selected action.
     * @param action   which action to perform:
     *                 <ul>
     *                   <li>0 - shows or removes the region border</li>
     *                   <li>1 - hides the floating view, shows a toast when {@code !enabled}</li>
     *                   <li>2 - {@code service.setFacecamEnabled(enabled)}</li>
     *                   <li>other - stores the floating button preference and shows or hides it</li>
     *                 </ul>
     */
    public ServiceActionRunnable(ScreenRecordingService service, boolean enabled, int action) {
        this.service = service;
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public void run() {
        // This runnable must run on a thread with a Looper, such as the main thread, because
        // action 1 creates a Toast.
        int selector = action;
        boolean enabledFlag = enabled;
        ScreenRecordingService target = service;
        switch (selector) {
            case 0: {
                target.regionBorder = enabledFlag;
                if (enabledFlag) {
                    // The null check keeps a second border view from being added. Overlays are
                    // brought to the front only after a new border is shown.
                    if (target.regionBorderView == null) {
                        target.showRegionBorder();
                        target.bringOverlaysToFront();
                    }
                } else {
                    target.removeRegionBorder();
                }
                break;
            }
            case 1: {
                // With no floating view present, only the toast step can apply.
                if (target.floatieView != null) {
                    target.floatieView.animate().cancel();
                    target.hideFloatie();
                }
                // The toast depends only on the flag, not on whether a view was hidden.
                if (!enabledFlag) {
                    Toast.makeText(target, target.getString(R.string.float_voiceover_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2: {
                target.setFacecamEnabled(enabledFlag);
                break;
            }
            default: {
                // Unlike action 1, this branch persists the choice under "pref_floating_on" before
                // showing or hiding.
                target.floatieEnabled = enabledFlag;
                SharedPreferences prefs = target.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("pref_floating_on", enabledFlag).apply();
                if (enabledFlag) {
                    // The null check keeps a second floating view from being added.
                    if (target.floatieView == null) {
                        target.showFloatie();
                    }
                } else {
                    target.hideFloatie();
                }
                break;
            }
        }
    }
}
