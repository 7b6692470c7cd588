/*
 * Chains delayed startup steps by kind. Kind 1 posts kind 2 on the main thread after a short
 * random delay, kind 2 hands kind 3 to a one-thread pool, and any other kind writes the profile
 * through ProfileWriter. Kind 0 separately calls MobileAds.a with a MobileAdsInitListener.
 */
package app.ads.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.exec.TaskExecutor;
import app.profile.MainHandlers;
import app.profile.ProfileWriter;

import com.google.android.gms.ads.MobileAds;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one step of the delayed startup work, selected by {@link #kind}.
 */
public final class AdsStartupTask implements Runnable {

    public final int kind;
    public final Context context;

    public AdsStartupTask(Context application, int kind) {
        this.kind = kind;
        this.context = application;
    }

    /**
     * Ignores self and always builds the kind 1 step that starts the chain.
     */
    public AdsStartupTask(ProfileInstallerInitializer self, Context context) {
        this.kind = 1;
        this.context = context;
    }

    @Override
    public final void run() {
        Context application = this.context;
        switch (kind) {
            case 0: {
                try {
                    MobileAds.a(application, new MobileAdsInitListener());
                } catch (Throwable _ignored) { }
                return;
            }
            case 1: {
                Handler mainHandler = MainHandlers.create(Looper.getMainLooper());
                // nextInt(1000) yields 0 to 999, so the post runs 5000 to 5999 ms later.
                int delayMs = new Random().nextInt(Math.max(1000, 1));
                mainHandler.postDelayed(new AdsStartupTask(application, 2), 5000 + delayMs);
                return;
            }
            case 2: {
                // Core size 0, max size 1 and an unbounded queue run the step on a single worker
                // thread away from the main thread.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue())
                        .execute(new AdsStartupTask(application, 3));
                return;
            }
            default: {
                TaskExecutor executor = new TaskExecutor(1);
                ProfileWriter.write(application, executor, ProfileWriter.defaultCallback, false);
                return;
            }
        }
    }
}
