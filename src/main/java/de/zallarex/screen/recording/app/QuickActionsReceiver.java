package de.zallarex.screen.recording.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.listeners.RecordingUtils;

/**
 * Receives the actions of the quick-actions notification (2010) that are not started directly:
 * its close button dismisses it, and dismissing the saved-recording notification (2004) brings the
 * quick actions back when they were hidden for that hand-off.
 */
public class QuickActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if ("de.zallarex.screen.recording.app.QUICK_ACTIONS_DISMISS".equals(action)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(2010);
            }
        } else if ("de.zallarex.screen.recording.app.SAVED_NOTE_DISMISSED".equals(action)) {
            if (context.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                    .getBoolean("quick_actions_hidden_for_saved", false)) {
                RecordingUtils.showQuickActionsNotification(context);
            }
        }
    }
}
