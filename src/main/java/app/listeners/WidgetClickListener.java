/*
 * Handles taps on the widget configuration screen. Action 0 writes the screen's current color,
 * opacity, label, dynamic color and dark foreground choices to the widget preferences under keys
 * ending in the widget id. It then rebuilds that widget's views with the screenshot or the record
 * provider, pushes them through AppWidgetManager and finishes with a result. Any other action
 * takes a preset color from the tapped view's tag, turns dynamic color off and refreshes the
 * preview.
 */
package app.listeners;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Switch;

import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.RecordWidgetProvider;
import de.zallarex.screen.recording.app.ScreenshotWidgetProvider;
import de.zallarex.screen.recording.app.WidgetConfigActivity;
import app.util.ToastHelper;

/**
 * Click listener for the widget configuration screen. {@code action} 0 saves the settings and
 * finishes; any other value applies the preset color stored in the clicked view's tag.
 */
public final class WidgetClickListener implements View.OnClickListener {

    public final int action;
    public final WidgetConfigActivity activity;

    public WidgetClickListener(WidgetConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WidgetConfigActivity activity2 = this.activity;
                // Values are copied into locals before any preference is written.
                int widgetId = activity2.appWidgetId;
                int finalColor = activity2.color;
                int finalOpacity = activity2.opacity;
                boolean finalLabel = activity2.showLabel;
                boolean finalDynamic = activity2.dynamicColor;
                boolean finalDarkFg = activity2.darkForeground;
                SharedPreferences preferences = RecordingUtils.getWidgetPreferences(activity2);
                SharedPreferences.Editor editor = preferences.edit();
                // Keys join a prefix and the widget id, so widget 12 keeps its color under
                // "color_12" and settings of different widgets stay apart.
                editor.putInt("color_" + widgetId, finalColor);
                // Opacity is kept within 15 to 100 percent: 5 is saved as 15 and 120 as 100.
                editor.putInt(ToastHelper.prefixedKey("opacity_", widgetId), Math.max(15, Math.min(100, finalOpacity)));
                editor.putBoolean("label_" + widgetId, finalLabel);
                editor.putBoolean("dynamic_" + widgetId, finalDynamic);
                editor.putBoolean("darkfg_" + widgetId, finalDarkFg);
                editor.apply();
                AppWidgetManager manager = AppWidgetManager.getInstance(activity2);
                // Preferences are written before the views are built, and isScreenshot picks which
                // provider builds them.
                RemoteViews views = activity2.isScreenshot
                        ? ScreenshotWidgetProvider.buildRemoteViews(activity2, activity2.appWidgetId)
                        : RecordWidgetProvider.buildRemoteViews(activity2, activity2.appWidgetId);
                manager.updateAppWidget(activity2.appWidgetId, views);
                // The widget host expects RESULT_OK together with the appWidgetId extra
                // before it keeps the new widget.
                activity2.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", activity2.appWidgetId));
                activity2.finish();
                return;
            default:
                WidgetConfigActivity activity = this.activity;
                int[] synthetic = WidgetConfigActivity.PRESET_COLORS;
                // The tag must hold an Integer color, or the cast throws.
                activity.color = ((Integer) view.getTag()).intValue();
                // A preset turns dynamic color off in both the field and the switch, so the two
                // stay in step.
                activity.dynamicColor = false;
                Switch dynamic = (Switch) activity.findViewById(R.id.widget_switch_dynamic);
                if (dynamic != null && dynamic.isChecked()) {
                    dynamic.setChecked(false);
                }
                activity.syncDarkForegroundSwitch();
                activity.refreshPreview();
                return;
        }
    }
}
