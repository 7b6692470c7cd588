/*
 * Help screen that inflates its layout and sets up filter tabs. The notification card gets
 * listener kind 0 and the screen-recording card gets kind 1.
 */
package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.listeners.PermissionHelpClickListener;
import app.listeners.RecordingUtils;

/**
 * Help screen with two cards, each handled by {@link PermissionHelpClickListener}.
 */
public class PermissionHelpActivity extends Activity {

    @Override
    public final void attachBaseContext(Context base) {
        // Night mode is applied to the base context first, and the large-screen scale then wraps
        // that result.
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(
                RecordingUtils.applyNightMode(base)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_help);
        RecordingUtils.setupFilterTabs(this);

        // Notification card.
        findViewById(R.id.permHelpNotifCard).setOnClickListener(
                new PermissionHelpClickListener(this, 0));

        // Screen-recording card.
        findViewById(R.id.permHelpScreenCard).setOnClickListener(
                new PermissionHelpClickListener(this, 1));
    }

}
