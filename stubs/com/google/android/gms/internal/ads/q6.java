// Stand-in for the mobile ads SDK's app-open ad: b(activity) shows a full-screen placeholder ("Ad" on a
// solid colour, tap to close) and reports to the FullScreenContentCallback in b.r.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import app.adsdk.LoadFailure;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

public final class q6 extends AppOpenAd {
    public final Callbacks b = new Callbacks();

    public static final class Callbacks {
        public FullScreenContentCallback r;
    }

    public void b(Activity activity) {
        FullScreenContentCallback callback = b.r;
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new LoadFailure(4, "Activity is finishing"));
            return;
        }
        // Instead of ad content, shows a plain dialog; tapping it or any other dismissal fires
        // onAdDismissedFullScreenContent.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.rgb(63, 81, 181));
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
