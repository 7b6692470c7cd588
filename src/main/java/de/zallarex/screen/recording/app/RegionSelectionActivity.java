package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.broadcast.TaskRunnable;
import app.effect.DispatchRunnable;
import app.listeners.InsetsPaddingListener;
import app.listeners.RecordingUtils;
import app.listeners.RegionSelectionClickHandler;
import app.listeners.RegionSizeCallback;
import app.listeners.SettingsCheckListener;

/**
 * Picks the part of the screen to record. Save stores it in screen coordinates (pref_region_*) and
 * returns it; full screen forgets the stored region.
 */
public class RegionSelectionActivity extends Activity {

    public RegionSelectorView selectorView;
    /** Size and position of the selection, filled by RegionSizeCallback. */
    public TextView infoText;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(base)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selection);
        selectorView = findViewById(R.id.regionSelector);
        infoText = findViewById(R.id.regionInfoText);

        // The label gives the selection as a share of the whole physical screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        selectorView.sizeListener = new RegionSizeCallback(metrics.widthPixels, metrics.heightPixels, this);

        findViewById(R.id.regionResetButton).setOnClickListener(new RegionSelectionClickHandler(this, 0));
        findViewById(R.id.regionCancelButton).setOnClickListener(new RegionSelectionClickHandler(this, 1));
        findViewById(R.id.regionFullButton).setOnClickListener(new RegionSelectionClickHandler(this, 2));
        findViewById(R.id.regionSaveButton).setOnClickListener(new RegionSelectionClickHandler(this, 3));

        Switch borderSwitch = findViewById(R.id.regionBorderSwitch);
        borderSwitch.setChecked(getSharedPreferences("screen_recording_app", MODE_PRIVATE)
                .getBoolean("pref_region_show_overlay", true));
        borderSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));

        // Each panel keeps its own padding and adds the system bars' insets.
        View top = findViewById(R.id.regionTopPanel);
        top.setOnApplyWindowInsetsListener(new InsetsPaddingListener(top.getPaddingLeft(), top.getPaddingTop(),
                top.getPaddingRight(), 3));
        View bottom = findViewById(R.id.regionBottomPanel);
        bottom.setOnApplyWindowInsetsListener(new InsetsPaddingListener(bottom.getPaddingLeft(),
                bottom.getPaddingRight(), bottom.getPaddingBottom(), 2));

        // After the first layout: the stored region, if it was chosen in this orientation, then the
        // size label.
        SharedPreferences prefs = getSharedPreferences("screen_recording_app", MODE_PRIVATE);
        Rect saved = new Rect(prefs.getInt("pref_region_left", -1), prefs.getInt("pref_region_top", -1),
                prefs.getInt("pref_region_right", -1), prefs.getInt("pref_region_bottom", -1));
        if (saved.left >= 0 && saved.top >= 0 && !saved.isEmpty()
                && prefs.getBoolean("pref_region_landscape", false) == RecordingUtils.isLandscapeDisplay(this)) {
            selectorView.post(new TaskRunnable(this, 16, saved));
        }
        selectorView.post(new DispatchRunnable(11, this));
    }

    /** Selects the whole view again. */
    public void resetSelection() {
        selectorView.setRegion(new Rect(0, 0, selectorView.getWidth(), selectorView.getHeight()));
    }

    /** After the first layout: shows the size of the selection. */
    public void showSelectionSize() {
        selectorView.notifySelectionChanged();
    }
}
