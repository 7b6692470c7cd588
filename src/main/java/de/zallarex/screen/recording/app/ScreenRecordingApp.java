package de.zallarex.screen.recording.app;

import android.app.Application;

import app.ads.support.AdsStartupTask;

/**
 * The app's process start: the ads SDK is initialised once, off the main thread.
 */
public class ScreenRecordingApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new AdsStartupTask(this, 0), "ads-startup").start();
    }
}
