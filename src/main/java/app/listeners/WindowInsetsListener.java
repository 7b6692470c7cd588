/*
 * Applies window insets for two screens, chosen by the constructor. The MainActivity form (kind 0)
 * pads the view by the system bar insets plus 10 dp on top and returns the insets unchanged. The
 * other form (kind 1) records the display cutout's bounding rectangles into a CutoutStore, but
 * only while its getCutout() returns null. It then switches the activity window to short-edges
 * cutout mode and lets the view apply the insets itself.
 */
package app.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.internal.ads.Pd;

import de.zallarex.screen.recording.app.MainActivity;
import container.AppContainer;
import display.CutoutStore;
import display.WindowHost;

import java.util.Locale;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
	public final Activity activity;
    public final int kind;

    public WindowInsetsListener(final WindowHost windowHost, final Activity activity) {
        this.kind = 1;
        this.activity = activity;
    }

    public WindowInsetsListener(final MainActivity activity) {
        this.kind = 0;
        this.activity = activity;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets windowInsets) {
        switch (this.kind) {
            case 0:
                final int systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
                // Horizontal padding is reset to 0. The top is the status inset plus 10 dp
                // converted by dpToPx, and the bottom is the bottom system inset.
                view.setPadding(0, systemWindowInsetTop + ((MainActivity)this.activity).dpToPx(10), 0, windowInsets.getSystemWindowInsetBottom());
                // The insets are returned as received, so they are not consumed here.
                return windowInsets;
            default:
                final Pd cutoutProvider = AppContainer.instance.cutoutProvider;
                if (cutoutProvider.d().getCutout() == null) {
                    final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    String cutoutRects = "";
                    if (displayCutout != null) {
						final CutoutStore store = cutoutProvider.d();
						// Each rect is written as left,top,right,bottom, and rects are joined by
						// |, for example 0,0,100,80|980,0,1080,80.
						for (final Rect rect : displayCutout.getBoundingRects()) {
                            final Locale us = Locale.US;
                            final int left = rect.left;
                            final int top = rect.top;
                            final int right = rect.right;
                            final int bottom = rect.bottom;
                            final StringBuilder sb = new StringBuilder();
                            sb.append(left);
                            sb.append(",");
                            sb.append(top);
                            sb.append(",");
                            sb.append(right);
                            sb.append(",");
                            sb.append(bottom);
                            final String rectText = sb.toString();
                            if (!TextUtils.isEmpty(cutoutRects)) {
                                cutoutRects += "|";
                            }
                            cutoutRects += rectText;
                        }
                        store.setCutout(cutoutRects);
                    }
                    else {
                        // A display without a cutout is recorded as an empty string.
                        cutoutProvider.d().setCutout("");
                    }
                }
                final Window window = this.activity.getWindow();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                final int layoutInDisplayCutoutMode = attributes.layoutInDisplayCutoutMode;
                // Attributes are written back only when the mode differs, so repeated insets
                // passes do not call setAttributes again.
                if (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES != layoutInDisplayCutoutMode) {
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
                // Hands the insets to the view's own handling and returns its result.
                return view.onApplyWindowInsets(windowInsets);
        }
    }
}
