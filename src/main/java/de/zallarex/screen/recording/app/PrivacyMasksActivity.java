package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.broadcast.TaskRunnable;
import app.listeners.InsetsPaddingListener;
import app.listeners.PrivacyMasksClickListener;
import app.listeners.PrivacyMasksEditListener;
import app.listeners.PrivacyMasksOrServiceClickListener;
import app.listeners.RecordingUtils;

/**
 * Edits the privacy masks: up to ten boxes that are blacked out in the recording, one set per
 * orientation. Opened from the main screen for a result, or by the recording service with
 * in_recording_edit, which is then told to take the masks up again when the editor closes.
 */
public class PrivacyMasksActivity extends Activity {

    public PrivacyMasksView maskView;
    private View topPanel;
    private View bottomPanel;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(base)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_masks);
        maskView = findViewById(R.id.privacyMasksView);
        maskView.editListener = new PrivacyMasksEditListener(this);

        findViewById(R.id.privacyMasksCancelButton).setOnClickListener(new PrivacyMasksClickListener(this, 0));
        findViewById(R.id.privacyMasksAddButton).setOnClickListener(new PrivacyMasksClickListener(this, 1));
        findViewById(R.id.privacyMasksClearButton).setOnClickListener(new PrivacyMasksClickListener(this, 2));
        findViewById(R.id.privacyMasksPanelsButton).setOnClickListener(new PrivacyMasksClickListener(this, 3));
        findViewById(R.id.privacyMasksRotateButton).setOnClickListener(new PrivacyMasksClickListener(this, 4));
        SharedPreferences prefs = getSharedPreferences("screen_recording_app", MODE_PRIVATE);
        findViewById(R.id.privacyMasksSaveButton)
                .setOnClickListener(new PrivacyMasksOrServiceClickListener(this, prefs, 0));
        // After the first layout: the masks stored for this orientation.
        maskView.post(new TaskRunnable(this, 15, RecordingUtils.loadPrivacyMasks(prefs,
                RecordingUtils.isLandscapeDisplay(this))));

        // Each panel keeps its own padding and adds the system bars' insets.
        topPanel = findViewById(R.id.privacyMasksTopPanel);
        topPanel.setOnApplyWindowInsetsListener(new InsetsPaddingListener(topPanel.getPaddingLeft(),
                topPanel.getPaddingTop(), topPanel.getPaddingRight(), 1));
        bottomPanel = findViewById(R.id.privacyMasksBottomPanel);
        bottomPanel.setOnApplyWindowInsetsListener(new InsetsPaddingListener(bottomPanel.getPaddingLeft(),
                bottomPanel.getPaddingRight(), bottomPanel.getPaddingBottom(), 0));
    }

    /** Hides both button panels, so masks can be placed under them, or shows them again. */
    public void togglePanels() {
        int visibility = topPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topPanel.setVisibility(visibility);
        bottomPanel.setVisibility(visibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not when the editor is only recreated for the other orientation.
        if (isFinishing() && getIntent().getBooleanExtra("in_recording_edit", false)) {
            try {
                startService(new Intent(this, ScreenRecordingService.class)
                        .setAction("de.zallarex.screen.recording.app.REFRESH_MASKS"));
            } catch (Exception e) {
                // The service is gone: there is no recording to take the masks up.
            }
        }
    }
}
