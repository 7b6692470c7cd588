/*
 * Handles the seek bars of MainActivity for overlay opacity, the two facecam zoom levels, and the
 * microphone and system audio gains. While the thumb moves, onProgressChanged enforces each bar's
 * minimum, writes the percent label and, for user changes while activity.busy is true, sends the
 * value to ScreenRecordingService as an intent with an action string and a float extra of progress
 * divided by 100. onStopTrackingTouch writes the bar's final progress to the
 * "screen_recording_app" preferences under one key per bar, so values are sent live but saved once
 * when the thumb is released.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

/**
 * Seek bar listener for {@code MainActivity}. The {@code index} field selects the bar:
 * <ul>
 *   <li>0 — floatie opacity (opacityLabel)</li>
 *   <li>1 — back facecam zoom (backZoomText)</li>
 *   <li>2 — front facecam zoom (frontZoomText)</li>
 *   <li>3 — microphone gain (micGainLabel)</li>
 *   <li>other — system audio gain (sysGainLabel)</li>
 * </ul>
 */
public final class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Chooses the bar: 0 opacity, 1 back zoom, 2 front zoom, 3 microphone gain, anything else
     * system audio gain; onProgressChanged and onStopTrackingTouch use the same mapping.
     */
    public final int index;
    public final MainActivity activity;

    public MainSeekBarListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    private final void onBarStartA(SeekBar bar) {
    }

    private final void onBarStepB(SeekBar bar) {
    }

    private final void onBarEndC(SeekBar bar) {
    }

    private final void onBarResetD(SeekBar bar) {
    }

    private final void onBarSyncE(SeekBar bar) {
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (this.index) {
            case 0: {
                MainActivity activity = this.activity;
                // Opacity never goes under 30 percent: a drag to 12 resets the bar to 30.
                // setProgress calls this method again with fromUser false, and because 30 is then
                // unchanged, the guard stops any further reset.
                int clamped = Math.max(30, progress);
                if (clamped != progress) {
                    bar.setProgress(clamped);
                }
                if (activity.opacityLabel != null) {
                    activity.opacityLabel.setText(clamped + "%");
                }
                if (fromUser) {
                    // Percent becomes a fraction, so 75 is sent as 0.75.
                    float level = ((float) clamped) / 100.0f;
                    // The recording service gets the new alpha only while busy is set; the idle
                    // floating control is updated separately.
                    if (activity.busy) {
                        Intent alphaIntent = new Intent(activity, ScreenRecordingService.class);
                        alphaIntent.setAction("de.zallarex.screen.recording.app.SET_OVERLAY_ALPHA");
                        alphaIntent.putExtra("overlay_alpha", level);
                        activity.startService(alphaIntent);
                    }
                    SharedPreferences sp = activity.getSharedPreferences("screen_recording_app", 0);
                    // The idle floating control service is told only when the always-on preference
                    // is set and the device is not a television.
                    if (sp.getBoolean("pref_floatie_always_on", false) && !activity.isTelevision()) {
                        Intent opacityIntent = new Intent(activity, IdleFloatieService.class);
                        opacityIntent.setAction("de.zallarex.screen.recording.app.IDLE_FLOATIE_SET_OPACITY");
                        opacityIntent.putExtra("extra_opacity", level);
                        activity.startForegroundService(opacityIntent);
                    }
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                // Zoom has a floor of 50 percent, so a drag to 40 snaps back to 50 before the
                // label is written.
                int clamped = Math.max(50, progress);
                if (clamped != progress) {
                    bar.setProgress(clamped);
                }
                if (activity.backZoomText != null) {
                    activity.backZoomText.setText(clamped + "%");
                }
                // The new zoom is pushed only for user changes while busy; otherwise it is only
                // shown and later saved.
                if (fromUser && activity.busy) {
                    activity.sendFacecamLayout();
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // Same floor of 50 percent as the back zoom bar.
                int clamped = Math.max(50, progress);
                if (clamped != progress) {
                    bar.setProgress(clamped);
                }
                activity.frontZoomText.setText(clamped + "%");
                if (fromUser && activity.busy) {
                    activity.sendFacecamLayout();
                }
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                // Gain bars have no floor, so 0 percent is allowed and is sent as 0.0.
                if (activity.micGainLabel != null) {
                    activity.micGainLabel.setText(progress + "%");
                }
                if (fromUser && activity.busy) {
                    Intent micGainIntent = new Intent(activity, ScreenRecordingService.class);
                    micGainIntent.setAction("de.zallarex.screen.recording.app.SET_MIC_GAIN");
                    // A progress of 80 is sent as a mic_gain of 0.8.
                    micGainIntent.putExtra("mic_gain", ((float) progress) / 100.0f);
                    activity.startService(micGainIntent);
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                if (activity.sysGainLabel != null) {
                    activity.sysGainLabel.setText(progress + "%");
                }
                if (fromUser && activity.busy) {
                    Intent sysGainIntent = new Intent(activity, ScreenRecordingService.class);
                    sysGainIntent.setAction("de.zallarex.screen.recording.app.SET_SYS_AUDIO_GAIN");
                    // Same scaling as the microphone bar: a progress of 120 is sent as 1.2.
                    sysGainIntent.putExtra("sys_audio_gain", ((float) progress) / 100.0f);
                    activity.startService(sysGainIntent);
                }
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Saves what the bar shows at release, which already includes any floor set in
        // onProgressChanged. Mode 0 is private mode, and apply writes in the background.
        switch (this.index) {
            case 0:
                this.activity.getSharedPreferences("screen_recording_app", 0).edit()
                        .putInt("pref_floatie_opacity_pct", seekBar.getProgress()).apply();
                return;
            case 1:
                this.activity.getSharedPreferences("screen_recording_app", 0).edit()
                        .putInt("pref_facecam_back_zoom_pct", seekBar.getProgress()).apply();
                return;
            case 2:
                this.activity.getSharedPreferences("screen_recording_app", 0).edit()
                        .putInt("pref_facecam_zoom_pct", seekBar.getProgress()).apply();
                return;
            case 3:
                this.activity.getSharedPreferences("screen_recording_app", 0).edit()
                        .putInt("pref_mic_volume_pct", seekBar.getProgress()).apply();
                return;
            default:
                MainActivity activity = this.activity;
                activity.getSharedPreferences("screen_recording_app", 0).edit()
                        .putInt("pref_sys_audio_volume_pct", seekBar.getProgress()).apply();
                return;
        }
    }
}
