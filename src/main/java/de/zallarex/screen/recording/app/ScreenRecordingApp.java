package de.zallarex.screen.recording.app;

import android.app.Application;

import app.ads.support.AdsStartupTask;
import app.analytics.AnalyticsTracker;

/**
 * The app's process start: the ads SDK is initialised once, off the main thread, and analytics starts
 * as its setting says.
 */
public class ScreenRecordingApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new AdsStartupTask(this, 0), "ads-startup").start();
        AnalyticsTracker.getInstance().start(this);
    }
}
