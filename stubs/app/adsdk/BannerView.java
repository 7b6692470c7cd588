// Stand-in for the mobile ads SDK's AdView: each load shows a placeholder banner (solid colour, "Ad").
package app.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class BannerView extends FrameLayout {
    public String adUnitId;
    public BannerSize adSize;
    public AdEventListener adListener;
    public boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * Unlike the SDK's AdView, which throws once an ad unit id has been set, this stub lets it be
     * replaced any number of times.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    // The result is delivered on the main thread, as the SDK does.
    public void load(LoadRequest request) {
        // Nothing is fetched and the request is ignored: unlike the SDK, which asks its servers
        // for an ad, this stub fills a placeholder whenever id and size are set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                adListener.onAdFailedToLoad(new LoadFailure(1, "Ad unit id and ad size must be set"));
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.rgb(63, 81, 181));
            removeAllViews();
            addView(label, new LayoutParams((int) (adSize.widthDp * density), (int) (adSize.heightDp * density)));
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
