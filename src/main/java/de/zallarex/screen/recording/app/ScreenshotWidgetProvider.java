package de.zallarex.screen.recording.app;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Home-screen widget that takes a screenshot through ScreenshotCaptureActivity, styled like
 * RecordWidgetProvider from its saved per-widget style (updates and deletes as that one does).
 */
public class ScreenshotWidgetProvider extends RecordWidgetProvider {

    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        return RecordWidgetProvider.buildRemoteViews(context, appWidgetId, R.drawable.sharp_highlight_keep_24,
                R.string.widget_screenshot_name, R.color.widget_screenshot_bg, ScreenshotCaptureActivity.class);
    }

    @Override
    RemoteViews views(Context context, int appWidgetId) {
        return buildRemoteViews(context, appWidgetId);
    }
}
