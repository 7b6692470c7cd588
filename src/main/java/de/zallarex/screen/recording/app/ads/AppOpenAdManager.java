package de.zallarex.screen.recording.app.ads;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import app.ads.support.AppOpenDialogTask;
import app.ads.support.AppOpenLoadCallback;
import app.adsdk.LoadRequest;
import app.adstate.AdState;

import com.google.android.gms.ads.appopen.AppOpenAd;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * The app-open ad of MainActivity: on the screen's start it shows the loading dialog, loads the ad through
 * AppOpenLoadCallback and shows it; the dialog closes when the ad closes or is unavailable.
 */
public final class AppOpenAdManager {

    // The show waits this long, so that a pro user's purchase query can disable it first.
    public static final long SHOW_DELAY_MS = 1000;

    public final MainActivity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable showTask = this::loadAndShow;
    public Dialog loadingDialog;
    public boolean disabled;
    public boolean requested;

    public AppOpenAdManager(MainActivity activity) {
        this.activity = activity;
    }

    // One app-open ad per screen start: later calls ask for none.
    public final void showOnStart() {
        if (disabled || requested) return;
        requested = true;
        handler.postDelayed(showTask, SHOW_DELAY_MS);
    }

    private void loadAndShow() {
        if (disabled || activity.isFinishing() || activity.isDestroyed()) return;
        // Checks again every 400 ms while the ads SDK is not ready, as the banner does.
        if (!AdState.initialized || AdState.requestConfig == null) {
            handler.postDelayed(showTask, 400);
            return;
        }
        new AppOpenDialogTask(this, 1).run();
        AppOpenAd.load(activity, activity.getString(R.string.app_open_ad_id),
                new LoadRequest(AdState.requestConfig), new AppOpenLoadCallback(this));
    }

    // The ad did not show or has closed: the loading dialog goes.
    public static void onAdUnavailable(AppOpenAdManager manager) {
        new AppOpenDialogTask(manager, 0).run();
    }
}
