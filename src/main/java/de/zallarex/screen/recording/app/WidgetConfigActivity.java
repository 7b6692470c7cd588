/*
 * Lets the user style one home-screen widget before it is placed. onCreate sets RESULT_CANCELED
 * first so that leaving early cancels the placement, then reads the widget id and picks the
 * screenshot or recording look by whether the provider class name contains "Screenshot". It loads
 * the per-widget settings stored under keys ending in the widget id, then builds the color
 * swatches, hue and opacity bars, three switches and the Done button, whose listeners receive this
 * activity. refreshPreview redraws the preview from the public state fields, and
 * syncDarkForegroundSwitch re-derives the foreground choice from the effective color.
 */
package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.listeners.RecordingUtils;
import app.listeners.SettingsCheckListener;
import app.listeners.WidgetClickListener;
import app.listeners.WidgetSeekBarListener;

import java.util.ArrayList;

public class WidgetConfigActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carries an id, in which case onCreate
     * finishes.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // Preview views
    public ImageView previewImage;
    public ImageView typeIcon;
    public TextView labelView;

    // State
    public int color;
    public int opacity = 100;
    public boolean showLabel = true;
    public boolean dynamicColor = false;
    public boolean darkForeground = false;
    /**
     * When set, syncDarkForegroundSwitch leaves darkForeground and its switch unchanged.
     */
    public boolean darkForegroundOverridden = false;
    /**
     * True only while syncDarkForegroundSwitch is changing the foreground switch itself.
     */
    public boolean ignoreSwitchEvents = false;

    public int defaultColor;
    public boolean isScreenshot;

    /**
     * Each swatch's tag holds its preset color as an Integer; refreshPreview compares the tag with
     * color to mark the selection.
     */
    public final ArrayList<ImageView> swatchViews = new ArrayList<>();

    /**
     * The first color is also the stroke color of a selected swatch.
     */
    public static final int[] PRESET_COLORS = {
        0xFFFF5A4F, // Red
        0xFF102033, // Dark navy
        0xFFF6FAFD, // Off-white
        0xFF00BEFF, // Light blue
        0xFF18895A, // Green
        0xFF7C4DFF  // Violet
    };

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(newBase)));
    }

    public final int dpToPx(int dp) {
        // Example: 40 dp at density 2.75 gives 110 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final GradientDrawable createSwatch(int colorVal, boolean selected) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colorVal);
        // A selected swatch gets a 3 dp stroke in the first preset color; the others get a 1 dp
        // translucent grey outline.
        swatch.setStroke(selected ? dpToPx(3) : dpToPx(1), selected ? 0xFFFF5A4F : 0x33808080);
        return swatch;
    }

    public final void refreshPreview() {
        int previewColor;
        // Dynamic color uses the system accent on API 31+, and falls back to defaultColor on older
        // versions or if that lookup throws.
        if (dynamicColor) {
            previewColor = defaultColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    previewColor = getColor(android.R.color.system_accent1_400);
                } catch (Exception ignored) {}
            }
        } else {
            previewColor = color;
        }
        previewImage.setColorFilter(previewColor, PorterDuff.Mode.SRC_ATOP);
        // The opacity percent maps to 0..255, e.g. 50 gives round(127.5) = 128.
        previewImage.setImageAlpha(Math.round(opacity * 255f / 100f));

        labelView.setVisibility(showLabel ? View.VISIBLE : View.GONE);

        // A single foreground color, dark navy or white, tints both the type icon and the label.
        int fgColor = darkForeground ? 0xFF102033 : 0xFFFFFFFF;
        typeIcon.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
        labelView.setTextColor(fgColor);

        for (ImageView sw : swatchViews) {
            // No swatch is marked while dynamic color is on, or when color matches none of the
            // presets.
            boolean selected = !dynamicColor && (int) sw.getTag() == color;
            sw.setBackground(createSwatch((int) sw.getTag(), selected));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any early return, so backing out or a missing id leaves the widget
        // unconfirmed.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        AppWidgetProviderInfo info =
                AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // Missing provider info yields an empty name, and so the recording look.
        String providerClassName = (info != null && info.provider != null) ? info.provider.getClassName() : "";
        isScreenshot = providerClassName.contains("Screenshot");

        defaultColor = isScreenshot
                ? getColor(R.color.widget_screenshot_bg)
                : getColor(R.color.widget_icon_bg);

        setContentView(R.layout.activity_widget_config);

        // Preview views
        previewImage = findViewById(R.id.widget_preview_image);
        typeIcon     = findViewById(R.id.widget_preview_type_icon);
        labelView    = findViewById(R.id.widget_preview_label);

        typeIcon.setImageResource(isScreenshot
                ? R.drawable.sharp_highlight_keep_24
                : R.drawable.record_24px);
        labelView.setText(isScreenshot
                ? R.string.widget_screenshot_name
                : R.string.widget_recording_name);

        // Load saved prefs
        color         = RecordingUtils.getWidgetPreferences(this).getInt("color_" + appWidgetId, defaultColor);
        // Each setting is stored per widget under a key with the id appended, with color falling
        // back to defaultColor and opacity to 100.
        opacity       = RecordingUtils.getWidgetPreferences(this).getInt("opacity_" + appWidgetId, 100);
        showLabel     = RecordingUtils.getWidgetPreferences(this).getBoolean("label_" + appWidgetId, true);
        dynamicColor  = RecordingUtils.getWidgetPreferences(this).getBoolean("dynamic_" + appWidgetId, false);
        // Default foreground adapts to the saved color brightness.
        int effectiveColor;
        if (dynamicColor) {
            effectiveColor = defaultColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    effectiveColor = getColor(android.R.color.system_accent1_400);
                } catch (Exception ignored) {}
            }
        } else {
            effectiveColor = color;
        }
        // A saved darkfg value wins; otherwise a light effective color selects the dark
        // foreground.
        darkForeground = RecordingUtils.getWidgetPreferences(this).getBoolean(
                "darkfg_" + appWidgetId, RecordingUtils.isLightColor(effectiveColor));

        // --- Color swatches ---
        LinearLayout colorRow = findViewById(R.id.widget_color_row);
        int swatchPx = dpToPx(40);
        int marginPx = dpToPx(8);

        // Each preset gets a 40 dp round swatch with an 8 dp right margin. All swatches share
        // WidgetClickListener mode 1, while the Done button uses mode 0.
        for (int preset : PRESET_COLORS) {
            ImageView sw = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatchPx, swatchPx);
            lp.rightMargin = marginPx;
            sw.setLayoutParams(lp);
            sw.setTag(preset);
            sw.setBackground(createSwatch(preset, false));
            sw.setOnClickListener(new WidgetClickListener(this, 1));
            swatchViews.add(sw);
            colorRow.addView(sw);
        }

        // --- Hue seekbar — smooth HSV rainbow + white thumb ---
        SeekBar hueSeekBar = findViewById(R.id.widget_seekbar_hue);
        // 37 stops at 10° steps cover hues 0 to 360, so both ends are red; saturation 0.85 and
        // value 0.95 keep every stop bright.
        int[] hueColors = new int[37];
        for (int i = 0; i <= 36; i++) {
            hueColors[i] = android.graphics.Color.HSVToColor(new float[]{i * 10f, 0.85f, 0.95f});
        }
        android.graphics.drawable.GradientDrawable hueGrad =
                new android.graphics.drawable.GradientDrawable(
                        android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, hueColors);
        hueGrad.setCornerRadius(dpToPx(6));
        // Inset top+bottom so the track looks like a slim pill, not a filled block
        android.graphics.drawable.LayerDrawable hueBg =
                new android.graphics.drawable.LayerDrawable(
                        new android.graphics.drawable.Drawable[]{hueGrad});
        hueBg.setId(0, android.R.id.background);
        hueBg.setLayerInset(0, 0, dpToPx(6), 0, dpToPx(6));
        hueSeekBar.setProgressDrawable(hueBg);
        // A thumb that cannot be tinted keeps its default look.
        try { hueSeekBar.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN); }
        catch (Exception ignored) {}
        hueSeekBar.setOnSeekBarChangeListener(new WidgetSeekBarListener(this, 0));

        // --- Opacity seekbar ---
        SeekBar opacitySeek = findViewById(R.id.widget_seekbar_opacity);
        // The opacity bar's progress is the percent value itself.
        opacitySeek.setProgress(opacity);
        opacitySeek.setOnSeekBarChangeListener(new WidgetSeekBarListener(this, 1));

        // --- Show label switch ---
        Switch labelSwitch = findViewById(R.id.widget_switch_label);
        labelSwitch.setChecked(showLabel);
        labelSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

        // --- Dynamic color switch (Android 12+) ---
        Switch dynamicSwitch = findViewById(R.id.widget_switch_dynamic);
        // Below API 31 the dynamic row is hidden and its switch gets no listener, so dynamicColor
        // keeps its loaded value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dynamicSwitch.setChecked(dynamicColor);
            dynamicSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        } else {
            findViewById(R.id.widget_row_dynamic).setVisibility(View.GONE);
        }

        // --- Light/dark foreground switch ---
        Switch darkFgSwitch = findViewById(R.id.widget_switch_dark_fg);
        darkFgSwitch.setChecked(darkForeground);
        darkFgSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));

        // --- Done button ---
        Button doneBtn = findViewById(R.id.widget_btn_done);
        doneBtn.setOnClickListener(new WidgetClickListener(this, 0));

        // Runs last, after the preview views are found and every state field is loaded, since
        // refreshPreview reads all of them.
        refreshPreview();
    }

    /**
     * Unless overridden, recomputes the light/dark foreground default from the effective color
     * and updates the switch without reacting to its own change.
     */
    public final void syncDarkForegroundSwitch() {
        // Once darkForegroundOverridden is set, neither the field nor the switch changes here.
        if (darkForegroundOverridden) return;
        int effColor;
        if (dynamicColor) {
            effColor = defaultColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    effColor = getColor(android.R.color.system_accent1_400);
                } catch (Exception ignored) {}
            }
        } else {
            effColor = color;
        }
        // The effective color is chosen by the same rule as in refreshPreview and onCreate.
        darkForeground = RecordingUtils.isLightColor(effColor);
        Switch darkFgSwitch = findViewById(R.id.widget_switch_dark_fg);
        // The switch is set only when its state differs, and ignoreSwitchEvents is true only for
        // the duration of that setChecked call.
        if (darkFgSwitch != null && darkFgSwitch.isChecked() != darkForeground) {
            ignoreSwitchEvents = true;
            darkFgSwitch.setChecked(darkForeground);
            ignoreSwitchEvents = false;
        }
    }

}
