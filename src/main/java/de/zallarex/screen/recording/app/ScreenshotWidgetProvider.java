package de.zallarex.screen.recording.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.listeners.RecordingUtils;

/**
 * Home-screen widget that takes a screenshot through ScreenshotCaptureActivity, styled like
 * RecordWidgetProvider from its saved per-widget style.
 */
public class ScreenshotWidgetProvider extends AppWidgetProvider {

    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        return RecordWidgetProvider.buildRemoteViews(context, appWidgetId, R.drawable.sharp_highlight_keep_24,
                R.string.widget_screenshot_name, R.color.widget_screenshot_bg, ScreenshotCaptureActivity.class);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RecordingUtils.clearWidgetStyle(context, appWidgetId);
        }
    }
}
