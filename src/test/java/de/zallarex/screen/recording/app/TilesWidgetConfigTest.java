/*
 * Configures a record widget through WidgetConfigActivity and checks how the host redraws it. The
 * test moves the hue and opacity bars through their change listeners, flips the label switch and
 * presses done; it then reads the result and the widget view that the shadow widget manager holds.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A widget configured in WidgetConfigActivity is redrawn in the chosen colour, opacity and label. */
@RunWith(RobolectricTestRunner.class)
public class TilesWidgetConfigTest {

    @Test
    public void hueAndOpacityChosenInConfigColourTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow manager creates the widget with the real button layout, so the activity sees
        // a real widget id.
        int id = host.createWidget(RecordWidgetProvider.class, R.layout.widget_button);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        // The user drags the hue bar to 120 (green) and the opacity bar to 50.
        SeekBar hue = config.findViewById(R.id.widget_seekbar_hue);
        // The listeners are called directly with fromUser true, as a real drag would call them.
        shadowOf(hue).getOnSeekBarChangeListener().onProgressChanged(hue, 120, true);
        SeekBar opacity = config.findViewById(R.id.widget_seekbar_opacity);
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 50, true);
        // One click must hide the label, so the switch is expected to start on.
        config.findViewById(R.id.widget_switch_label).performClick();
        config.findViewById(R.id.widget_btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = host.getViewFor(id);
        ImageView background = widget.findViewById(R.id.widget_button_bg);
        // Hue 120 with saturation 0.85 and value 0.95 is the colour the config is expected to
        // build from the bar.
        int green = Color.HSVToColor(new float[] {120, 0.85f, 0.95f});
        assertEquals(green, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        // Opacity 50 out of 100 becomes image alpha 128, half of 255 rounded up from 127.5.
        assertEquals(128, background.getImageAlpha());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_button_label).getVisibility());
    }
}
