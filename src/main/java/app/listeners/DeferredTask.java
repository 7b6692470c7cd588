/*
 * Runs one of two deferred jobs on a single Runnable, chosen by mode. Modes 0 to 6 come from the
 * first constructor. Each of them bumps a shared counter held in a one-element array and submits a
 * GifExportTask to the given executor, and they differ only in the final int passed to it. The
 * second constructor fixes mode 7 and lays out a horizontally scrolling strip inside the recording
 * service. It measures the content, decides whether it overflows the allowed width, sets margins,
 * width, visibility and listeners to match, then passes the service's floating view to
 * postLayoutRefresh.
 */
package app.listeners;

import android.content.ContextWrapper;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.util.concurrent.ExecutorService;

public final class DeferredTask
        implements Runnable {

    public final int mode;
    /**
     * Both constructors share these slots with different meanings, so run must cast them to match
     * the mode. For the export modes they hold the speed and quality arrays, the ExecutorService,
     * the Uri and the ImageView. For mode 7 they hold the content view, the scroll view, the logo
     * container, the privacy text and the display metrics.
     */
    public final ContextWrapper context;
    public final Object data1;
    public final Object data2;
    public final Object executor;
    public final Object extra;
    public final Object view;
    /**
     * In modes 0 to 6 the two ints are passed through to the export task unchanged. In mode 7 they
     * are the maximum width and the margin used when the content overflows.
     */
    public final int intArg1;
    public final int intArg2;

    public DeferredTask(MainActivity activity, long[] speedIndexRef, long[] qualityIndexRef, ExecutorService executorService, Uri uri, int intArg1, int intArg2, ImageView imageView, int mode) {
        this.mode = mode;
        this.context = activity;
        this.data1 = speedIndexRef;
        this.data2 = qualityIndexRef;
        this.executor = executorService;
        this.extra = uri;
        this.intArg1 = intArg1;
        this.intArg2 = intArg2;
        this.view = imageView;
    }

    public DeferredTask(ScreenRecordingService screenRecordingService, View content, int maxWidth, HorizontalScrollView horizontalScrollView, int margin, View logoContainer, View privacyText, DisplayMetrics displayMetrics) {
        this.mode = 7;
        this.context = screenRecordingService;
        this.data1 = content;
        this.intArg1 = maxWidth;
        this.data2 = horizontalScrollView;
        this.intArg2 = margin;
        this.executor = logoContainer;
        this.extra = privacyText;
        this.view = displayMetrics;
    }

    @Override
    public final void run() {
        // The export cases differ only in the last GifExportTask argument: mode 0 passes 1, 1
        // passes 3, 2 passes 6, 3 passes 5, 4 passes 0, 5 passes 4 and 6 passes 2.
        switch (mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                // The quality array is incremented in place, so each run advances the shared
                // counter, and the task receives both the new value and the array itself. For
                // example, a stored 4 becomes 5 and 5 is passed. The speed array is only read.
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 1));
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 3));
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 6));
                return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 5));
                return;
            }
            case 4: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 0));
                return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 4));
                return;
            }
            case 6: {
                MainActivity mainActivity = (MainActivity) context;
                long[] speedIndexRef = (long[]) data1;
                long[] qualityIndexRef = (long[]) data2;
                ExecutorService executorService = (ExecutorService) executor;
                Uri uri = (Uri) extra;
                ImageView imageView = (ImageView) view;
                
                long selectedSpeedIndex = speedIndexRef[0];
                long selectedQualityIndex = qualityIndexRef[0] += 1L;

                executorService.submit(
                                new GifExportTask(mainActivity, uri, selectedSpeedIndex, this.intArg1, this.intArg2, selectedQualityIndex, qualityIndexRef, imageView, 2));
                return;
            }
            // Any other mode, which the second constructor always sets to 7, falls through to the
            // layout pass below.
            default: break;
        }
        ScreenRecordingService screenRecordingService = (ScreenRecordingService) context;
        View content = (View) data1;
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) data2;
        View logoContainer = (View) executor;
        View privacyText = (View) extra;
        DisplayMetrics displayMetrics = (DisplayMetrics) view;
        // UNSPECIFIED specs measure the content's natural width without a limit.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = content.getMeasuredWidth();
        // Content wider than the available width becomes horizontally scrollable
        boolean overflows = measuredWidth > this.intArg1;
        ViewGroup.LayoutParams layoutParams = horizontalScrollView.getLayoutParams();
        // Margins are changed only when the scroll view's params carry margins. Without overflow
        // they are reset to 0, so a margin left from an earlier overflow is removed.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            int margin = this.intArg2;
            marginLayoutParams.setMarginStart(overflows ? margin : 0);
            marginLayoutParams.setMarginEnd(overflows ? margin : 0);
        }
        // Without overflow the width is left as it was. With overflow the scroll view is clamped
        // to the maximum: content measured at 800 with a maximum of 600 gets width 600 plus the
        // margin on both sides.
        if (overflows) {
            layoutParams.width = this.intArg1;
        }
        // Reassigning the params requests a new layout with the edited values, even when nothing
        // changed.
        horizontalScrollView.setLayoutParams(layoutParams);
        // The logo container is visible only while the content overflows. The privacy text is
        // hidden in both cases, and either view may be null.
        if (logoContainer != null) {
            logoContainer.setVisibility(overflows ? View.VISIBLE : View.GONE);
        }
        if (privacyText != null) {
            privacyText.setVisibility(View.GONE);
        }
        if (overflows) {
            // Pixel sizes are scaled by density and truncated: at density 2.75 the edge slop is
            // (int) 5.5 = 5 px and the scroll step is (int) 154.0 = 154 px.
            int edgeSlop = (int) (2.0f * displayMetrics.density);
            // The scroll listener receives the slop, the full measured content width and both edge
            // views.
            horizontalScrollView.setOnScrollChangeListener(new ScrollEdgeVisibilityListener(edgeSlop, measuredWidth, logoContainer, privacyText));
            int scrollStep = (int) (displayMetrics.density * 56.0f);
            if (logoContainer != null) {
                // Both edge views get a ToolClickListener with the same step and scroll view; they
                // are told apart only by the values 1 and 2.
                logoContainer.setOnClickListener(new ToolClickListener(scrollStep, 1, horizontalScrollView));
            }
            if (privacyText != null) {
                privacyText.setOnClickListener(new ToolClickListener(scrollStep, 2, horizontalScrollView));
            }
        }
        // Runs in both the overflow and the fitting case, after all layout params above are set.
        screenRecordingService.postLayoutRefresh(screenRecordingService.floatieView);
    }
}
