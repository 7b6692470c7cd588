/*
 * Checks the record and screenshot home-screen widgets drawing their saved style and starting the
 * right activity on a tap. The helper creates a widget, writes its colour, opacity and label flag
 * under keys that end in the widget id in the widget_style preferences, and then delivers an
 * update broadcast to the provider so it redraws. The tests read the host's view for that id and
 * click its root.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets drawn from their saved style; a tap records or takes a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class TilesWidgetTest {

    /** Places a widget, saves its style as WidgetConfigActivity does, and has the host deliver the update. */
    private static View placeStyledWidget(Class<? extends android.appwidget.AppWidgetProvider> provider,
                                          int color, int opacity, boolean label) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // Ids come from the shadow manager, so the style keys below always match a real widget.
        int id = host.createWidget(provider, R.layout.widget_button);
        app.getSharedPreferences("widget_style", 0).edit().putInt("color_" + id, color)
                .putInt("opacity_" + id, opacity).putBoolean("label_" + id, label).apply();
        // An update broadcast naming just this id, sent to the provider's onReceive, makes the
        // provider read the saved style and push fresh views for the widget.
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return host.getViewFor(id);
    }

    private static Intent click(View widget) {
        // Clicking the root fires its pending intent, which the shadow application records as a
        // started activity.
        widget.findViewById(R.id.widget_button_root).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void recordWidgetShowsSavedStyleAndStartsRecording() {
        View widget = placeStyledWidget(RecordWidgetProvider.class, 0xFF18895A, 50, true);
        ImageView background = widget.findViewById(R.id.widget_button_bg);
        assertEquals(0xFF18895A, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        // The saved opacity of 50 is drawn as image alpha 128.
        assertEquals(128, background.getImageAlpha());
        TextView label = widget.findViewById(R.id.widget_button_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Record", label.getText().toString());
        // A dark colour gets a white label.
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());

        Intent started = click(widget);
        assertEquals(TileLaunchActivity.class.getName(), started.getComponent().getClassName());
        // The source extra tells TileLaunchActivity whether it was opened from the widget, the
        // tile or the bubble.
        assertEquals("widget", started.getStringExtra("source"));
    }

    @Test
    public void screenshotWidgetStartsScreenshotPath() {
        // At opacity 100 with the label off, the label must be GONE even though its text colour is
        // still set.
        View widget = placeStyledWidget(ScreenshotWidgetProvider.class, 0xFFF6FAFD, 100, false);
        TextView label = widget.findViewById(R.id.widget_button_label);
        assertEquals(View.GONE, label.getVisibility());
        // A light colour gets the dark foreground.
        assertEquals(0xFF102033, label.getCurrentTextColor());

        Intent started = click(widget);
        assertEquals(ScreenshotCaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget", started.getStringExtra("source"));
    }
}
