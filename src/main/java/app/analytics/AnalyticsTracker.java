package app.analytics;

import android.content.Context;

import app.listeners.RecordingUtils;

import com.google.android.gms.internal.measurement.n0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics switch over the analytics SDK: the app's events (RecordingUtils.logEvent...) go out
 * only while it is enabled; the settings switch and the app's start set it.
 */
public final class AnalyticsTracker {

    public static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) instance = new AnalyticsTracker();
        return instance;
    }

    // The app's start: analytics follows the saved choice of the settings switch (on until switched off).
    public final void start(Context context) {
        RecordingUtils.analytics = FirebaseAnalytics.getInstance(context);
        setEnabled(context.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                .getBoolean("pref_analytics_enabled", true));
    }

    public final void setEnabled(boolean enabled) {
        FirebaseAnalytics analytics = RecordingUtils.analytics;
        if (analytics != null) {
            analytics.a.b(new n0_2(analytics.a, enabled, 1));
        }
        RecordingUtils.analyticsEnabled = enabled && analytics != null;
    }
}
