/*
 * Puts a record button on the home screen. onUpdate rebuilds every widget id it is given through
 * views, which by default returns the short buildRemoteViews overload; onDeleted drops the stored
 * style of each removed id. The full overload fills the shared widget_button layout, lets
 * RecordingUtils style its background, icon and label for that id, and binds a tap to an activity
 * start.
 */
package de.zallarex.screen.recording.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.listeners.RecordingUtils;

/**
 * Home-screen widget that starts a recording through TileLaunchActivity. Its look comes from the
 * per-widget style that WidgetConfigActivity saves.
 */
public class RecordWidgetProvider extends AppWidgetProvider {

    /**
     * Fixed record icon, label and default colour, with TileLaunchActivity as the tap target.
     */
    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        return buildRemoteViews(context, appWidgetId, R.drawable.record_24px, R.string.widget_recording_name,
                R.color.widget_icon_bg, TileLaunchActivity.class);
    }

    /** The widget button with the given icon, label and default colour; a tap opens target with source=widget. */
    public static RemoteViews buildRemoteViews(Context context, int appWidgetId, int icon, int label, int defaultColor,
                                               Class<?> target) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button);
        views.setImageViewResource(R.id.widget_button_icon, icon);
        views.setTextViewText(R.id.widget_button_label, context.getString(label));
        // The colour resource is resolved to an int here; the three ids are the views that the
        // per-widget style is applied to.
        RecordingUtils.applyWidgetStyle(views, context, appWidgetId, context.getColor(defaultColor),
                R.id.widget_button_bg, R.id.widget_button_icon, R.id.widget_button_label);
        Intent intent = new Intent(context, target);
        intent.putExtra("source", "widget");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code is 0 for every widget, and extras do not count when intents are
        // matched, so all widgets with one target share a PendingIntent; FLAG_UPDATE_CURRENT keeps
        // its extras current.
        views.setOnClickPendingIntent(R.id.widget_button_root, PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // One RemoteViews per id, because the style differs from widget to widget.
            appWidgetManager.updateAppWidget(appWidgetId, views(context, appWidgetId));
        }
    }

    /** This provider's widget: ScreenshotWidgetProvider draws its own. */
    RemoteViews views(Context context, int appWidgetId) {
        return buildRemoteViews(context, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RecordingUtils.clearWidgetStyle(context, appWidgetId);
        }
    }
}
