/*
 * Starts a screen recording from a shortcut or tile without opening the main screen. onCreate
 * closes at once if ScreenRecordingService.recordingActive is set. Otherwise it asks for
 * RECORD_AUDIO (request 4322) when an enabled audio source needs it, then opens the system capture
 * consent (request 4321). On consent, onActivityResult turns the saved "screen_recording_app"
 * preferences into encoder, audio, overlay, timer, facecam, region and mask extras on a START
 * intent, starts ScreenRecordingService in the foreground and closes the task. If consent is
 * refused, the activity stays open on a fallback layout with two buttons.
 */
package de.zallarex.screen.recording.app;

import capture.CaptureSize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.listeners.RecordingUtils;
import app.listeners.TileClickListener;

import java.util.ArrayList;

public class TileLaunchActivity extends Activity {
    /**
     * Set in onCreate and reused by onRequestPermissionsResult to build the capture consent intent
     * once the audio permission prompt has been answered.
     */
    public MediaProjectionManager projectionManager;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Night mode is applied to the base context first, then the large-screen scaling wraps
        // that result.
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(newBase)));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than the capture consent closes the activity and its task.
        if (requestCode != 4321) {
            finishAndRemoveTask();
            return;
        }
        // A refusal, or an approval that returned no data, falls through to the fallback screen at
        // the end.
        if (resultCode == Activity.RESULT_OK && data != null) {
            SharedPreferences prefs = getSharedPreferences("screen_recording_app", MODE_PRIVATE);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (wm != null) wm.getDefaultDisplay().getRealMetrics(metrics);
            // If the window manager is missing or a metric is zero, that value alone falls back to
            // 1080 x 1920 at 320 dpi.
            int screenWidth = metrics.widthPixels > 0 ? metrics.widthPixels : 1080;
            int screenHeight = metrics.heightPixels > 0 ? metrics.heightPixels : 1920;
            int densityDpi = metrics.densityDpi > 0 ? metrics.densityDpi : 320;

            // fpsIdx selects an entry of RecordingUtils.frameRates; an fps of 60 or more raises
            // the default bitrate at every quality level below.
            int fpsIdx = prefs.getInt("pref_fps_idx", 0);
            // An index outside 0..5 falls back to 0 before indexing frameRates.
            if (fpsIdx < 0 || fpsIdx >= 6) fpsIdx = 0;
            int fps = RecordingUtils.frameRates[fpsIdx];
            int qualityIdx = prefs.getInt("pref_quality_idx", 0);
            // Same validity test as putRegionAndMasks: left and top non-negative, right beyond
            // left, bottom beyond top; the -1 default for a missing key fails it.
            boolean hasRegionPref = prefs.getInt("pref_region_left", -1) >= 0
                    && prefs.getInt("pref_region_top", -1) >= 0
                    && prefs.getInt("pref_region_right", -1) > prefs.getInt("pref_region_left", -1)
                    && prefs.getInt("pref_region_bottom", -1) > prefs.getInt("pref_region_top", -1);
            // With a saved region the current screen orientation wins over the orientation setting.
            boolean landscape = hasRegionPref
                    ? screenWidth > screenHeight
                    : prefs.getInt("pref_orientation_idx", 0) == 1;
            int bitrateIdx = prefs.getInt("pref_bitrate_idx", 0);

            // Each quality index sets a cap on the long side and an fps-dependent default bitrate:
            // 1 is 1280 px at 4 or 6 Mbps, 2 is 854 px, 3 keeps the native long side, 4 is 640 px,
            // 5 is 426 px, and 0 or any other index is 1920 px at 6 or 12 Mbps.
            int defaultBitrate = 6000000;
            int maxDimension;
            if (qualityIdx == 1) {
                if (fps < 60) {
                    defaultBitrate = 4000000;
                }
                maxDimension = 1280;
            } else if (qualityIdx == 2) {
                defaultBitrate = fps >= 60 ? 3000000 : 2000000;
                maxDimension = 854;
            } else if (qualityIdx == 3) {
                maxDimension = Math.max(screenWidth, screenHeight);
                defaultBitrate = fps >= 60 ? 20000000 : 12000000;
            } else if (qualityIdx == 4) {
                defaultBitrate = fps >= 60 ? 1800000 : 1200000;
                maxDimension = 640;
            } else if (qualityIdx == 5) {
                defaultBitrate = fps >= 60 ? 1000000 : 700000;
                maxDimension = 426;
            } else {
                if (fps >= 60) {
                    defaultBitrate = 12000000;
                }
                maxDimension = 1920;
            }
            // Indexes 0..9 pick an entry of MainActivity.BITRATE_OPTIONS. An index outside that
            // range, or an entry of 0 or less, falls back to the quality default, and the result
            // is capped by maxEncoderBitrate. Example: quality 2 at 30 fps with no option gives
            // 2,000,000 unless the cap is lower.
            int chosenBitrate = bitrateIdx >= 0 && bitrateIdx < 10 ? MainActivity.BITRATE_OPTIONS[bitrateIdx] : 0;
            int bitrate = Math.min(chosenBitrate <= 0 ? defaultBitrate : chosenBitrate, MainActivity.maxEncoderBitrate());

            // Scale the long side down to the quality's max dimension, keeping both sides even.
            int longSide = Math.max(screenWidth, screenHeight);
            int shortSide = Math.min(screenWidth, screenHeight);
            // Example: a 1080 x 2400 screen at quality 1 gives scale 1280 / 2400 ≈ 0.533, so the
            // sides become 1280 and 576. Scale never exceeds 1, so smaller screens are not
            // enlarged, and Math.max(1, ...) guards against a zero long side.
            float scale = Math.min(1.0f, (float) maxDimension / Math.max(1, longSide));
            int scaledLong = Math.round(longSide * scale);
            // Dropping the remainder makes the size even, e.g. 481 becomes 480, with 2 as the
            // floor.
            int captureLong = Math.max(2, scaledLong - scaledLong % 2);
            int scaledShort = Math.round(shortSide * scale);
            int captureShort = Math.max(2, scaledShort - scaledShort % 2);
            CaptureSize captureSize;
            // Landscape puts the long side in width and portrait puts it in height, e.g. 576 x
            // 1280 for the example above.
            if (landscape) {
                captureSize = new CaptureSize(captureLong, captureShort, bitrate, false);
            } else {
                captureSize = new CaptureSize(captureShort, captureLong, bitrate, false);
            }
            // The size is read back from captureSize so that the extras and the region mapping
            // below use the same numbers.
            int captureHeight = captureSize.height;
            int captureWidth = captureSize.width;

            Intent serviceIntent = new Intent(this, ScreenRecordingService.class);
            serviceIntent.setAction("de.zallarex.screen.recording.app.START");
            serviceIntent.putExtra("result_code", resultCode);
            serviceIntent.putExtra("result_data", data);
            serviceIntent.putExtra("width", captureWidth);
            serviceIntent.putExtra("height", captureHeight);
            serviceIntent.putExtra("dpi", densityDpi);
            serviceIntent.putExtra("fps", fps);
            serviceIntent.putExtra("bitrate", captureSize.bitrate);
            // Codec index 1 sets codec_hevc; any other index leaves it false.
            serviceIntent.putExtra("codec_hevc", prefs.getInt("pref_codec_idx", 0) == 1);

            boolean hasAudioPermission = checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // System audio needs RECORD_AUDIO only below API 33 (TIRAMISU); from 33 on it is kept
            // even without the permission.
            boolean sysAudioNeedsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
            boolean recordMic = prefs.getBoolean("pref_mic_on", false);
            boolean recordSysAudio = prefs.getBoolean("pref_sys_audio_on", true);
            // True only when an enabled source is about to be dropped for lack of RECORD_AUDIO;
            // e.g. mic off and system audio on at API 34 gives false.
            boolean audioPermissionMissing = !hasAudioPermission && (recordMic || recordSysAudio && sysAudioNeedsPermission);
            if (audioPermissionMissing) {
                // Without RECORD_AUDIO the audio sources that need it are dropped.
                if (!hasAudioPermission) {
                    recordMic = false;
                }
                if (sysAudioNeedsPermission && !hasAudioPermission) {
                    recordSysAudio = false;
                }
            }
            serviceIntent.putExtra("record_mic", recordMic);
            serviceIntent.putExtra("record_system_audio", recordSysAudio);
            serviceIntent.putExtra("audio_permission_missing", audioPermissionMissing);
            // The overlay is requested only when it is enabled and the app may draw overlays.
            serviceIntent.putExtra("show_overlay",
                    prefs.getBoolean("pref_floating_on", false) && Settings.canDrawOverlays(this));
            serviceIntent.putExtra("overlay_alpha",
                    Math.max(30, Math.min(100, prefs.getInt("pref_floatie_opacity_pct", 100))) / 100.0f);
            // Both gains are clamped to 0..200 percent, giving 0.0..2.0; e.g. 150 becomes 1.5.
            serviceIntent.putExtra("mic_gain",
                    Math.max(0, Math.min(200, prefs.getInt("pref_mic_volume_pct", 100))) / 100.0f);
            serviceIntent.putExtra("sys_audio_gain",
                    Math.max(0, Math.min(200, prefs.getInt("pref_sys_audio_volume_pct", 100))) / 100.0f);

            // Index 0 and any unknown index mean 3 seconds; 1 means 0, 2 means 5 and 3 means 10.
            int countdownIdx = prefs.getInt("pref_countdown_idx", 0);
            int countdownSeconds;
            if (countdownIdx == 1) {
                countdownSeconds = 0;
            } else if (countdownIdx == 2) {
                countdownSeconds = 5;
            } else if (countdownIdx == 3) {
                countdownSeconds = 10;
            } else {
                countdownSeconds = 3;
            }
            serviceIntent.putExtra("countdown_seconds", countdownSeconds);

            // Indexes 1..5 map to 5, 15, 30, 60 and 120 minutes in milliseconds; 0 or any other
            // index sends 0.
            int maxDurationIdx = prefs.getInt("pref_max_duration_idx", 0);
            long maxDurationMs;
            if (maxDurationIdx == 1) {
                maxDurationMs = 300000L;
            } else if (maxDurationIdx == 2) {
                maxDurationMs = 900000L;
            } else if (maxDurationIdx == 3) {
                maxDurationMs = 1800000L;
            } else if (maxDurationIdx == 4) {
                maxDurationMs = 3600000L;
            } else if (maxDurationIdx == 5) {
                maxDurationMs = 7200000L;
            } else {
                maxDurationMs = 0L;
            }
            serviceIntent.putExtra("max_duration_ms", maxDurationMs);

            // The facecam is requested only when it is enabled and CAMERA is granted; mirror,
            // size, position and zoom are sent as stored, with defaults true, 0, 3 and 85.
            boolean hasCameraPermission = checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            serviceIntent.putExtra("show_facecam", prefs.getBoolean("pref_facecam_on", false) && hasCameraPermission);
            serviceIntent.putExtra("facecam_mirror", prefs.getBoolean("pref_facecam_mirror", true));
            serviceIntent.putExtra("facecam_size_idx", prefs.getInt("pref_facecam_size_idx", 0));
            serviceIntent.putExtra("facecam_pos_idx", prefs.getInt("pref_facecam_pos_idx", 3));
            serviceIntent.putExtra("facecam_zoom_pct", prefs.getInt("pref_facecam_zoom_pct", 85));

            // Must run after captureWidth and captureHeight are known, since the region is scaled
            // into them.
            putRegionAndMasks(this, prefs, serviceIntent, screenWidth, screenHeight, captureWidth, captureHeight);
            // A folder URI is sent only for save location 1, and it is null if none was stored.
            if (prefs.getInt("pref_save_location_idx", 0) == 1) {
                serviceIntent.putExtra("output_tree_uri", prefs.getString("pref_save_folder_uri", null));
            }

            startForegroundService(serviceIntent);
            // The task is closed right after the service start, so the activity never shows
            // anything in this branch.
            finishAndRemoveTask();
            return;
        }
        // Capture was declined: show the fallback screen with its two actions.
        setContentView(2131296257);
        RecordingUtils.setupWindow(this);
        // Both buttons use TileClickListener and are told apart by the second argument.
        findViewById(2131165493).setOnClickListener(new TileClickListener(this, 0));
        findViewById(2131165490).setOnClickListener(new TileClickListener(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // While a recording is running, the shortcut does nothing but close.
        if (ScreenRecordingService.recordingActive) {
            finishAndRemoveTask();
            return;
        }

        // Analytics: track where the shortcut was launched from
        String source = (getIntent() != null) ? getIntent().getStringExtra("source") : null;
        // The event records the source extra, or "shortcut" when the launch intent has none.
        RecordingUtils.logEventWithParam("record_shortcut_used", "source", source != null ? source : "shortcut");

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without the projection service no consent can be requested, so the activity closes.
        if (projectionManager == null) {
            finishAndRemoveTask();
            return;
        }
        // If mic or system audio is on, request RECORD_AUDIO before asking for screen capture.
        android.content.SharedPreferences prefs = getSharedPreferences("screen_recording_app", MODE_PRIVATE);
        boolean wantsMic = prefs.getBoolean("pref_mic_on", false);
        // Mirrors the audio rule in onActivityResult: system audio needs the permission only below
        // API 33.
        boolean wantsSys = prefs.getBoolean("pref_sys_audio_on", true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        if ((wantsMic || wantsSys) && checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 4322);
        } else {
            // With no permission prompt needed, consent is requested at once, and its answer
            // arrives in onActivityResult with code 4321.
            startActivityForResult(RecordingUtils.createCaptureIntent(projectionManager, this), 4321);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code sent from onCreate is handled; projectionManager was assigned there before
        // the request was made.
        if (requestCode == 4322) {
            // Continue to the capture request whether or not the permission was granted;
            // audio that needs it is dropped later.
            startActivityForResult(RecordingUtils.createCaptureIntent(projectionManager, this), 4321);
        }
    }

    /** Puts the saved region, mapped into capture coordinates, and this orientation's privacy masks into a START intent. */
    static void putRegionAndMasks(Context context, SharedPreferences prefs, Intent serviceIntent, int screenWidth,
            int screenHeight, int captureWidth, int captureHeight) {
        int regionLeft = prefs.getInt("pref_region_left", -1);
        int regionTop = prefs.getInt("pref_region_top", -1);
        int regionRight = prefs.getInt("pref_region_right", -1);
        int regionBottom = prefs.getInt("pref_region_bottom", -1);
        // A region needs non-negative left and top and a positive width and height; the -1
        // defaults fail this.
        boolean hasValidRegion = regionLeft >= 0 && regionTop >= 0 && regionRight > regionLeft && regionBottom > regionTop;
        boolean regionIsLandscape = prefs.getBoolean("pref_region_landscape", false);
        // regionIsLandscape is compared with the current orientation taken from the screen size;
        // e.g. a region saved in portrait on a 2400 x 1080 screen is dropped, and no region extras
        // are sent.
        if (hasValidRegion && regionIsLandscape != screenWidth > screenHeight) {
            // Saved region was for the other orientation — record full screen instead.
            serviceIntent.putExtra("region_dropped_orientation", true);
        } else if (hasValidRegion) {
            // Clamping to 1 keeps the scale factors finite for a zero screen size.
            int screenW = Math.max(1, screenWidth);
            int screenH = Math.max(1, screenHeight);
            // Map the screen region into capture coordinates.
            float sx = (float) captureWidth / screenW;
            float sy = (float) captureHeight / screenH;
            // Example: screen 1080 x 2400, capture 576 x 1280 and region 100,200 to 1001,1201 give
            // sx = sy ≈ 0.533 and scaled edges 53, 107, 534 and 641.
            int scaledLeft = Math.round(regionLeft * sx);
            int scaledTop = Math.round(regionTop * sy);
            int scaledRight = Math.round(regionRight * sx);
            int scaledBottom = Math.round(regionBottom * sy);
            // Left and top stay inside the frame; right and bottom go no further than its edges
            // and at least one pixel past left and top.
            int safeLeft = Math.max(0, Math.min(scaledLeft, captureWidth - 1));
            int safeTop = Math.max(0, Math.min(scaledTop, captureHeight - 1));
            int safeRight = Math.max(safeLeft + 1, Math.min(scaledRight, captureWidth));
            int safeBottom = Math.max(safeTop + 1, Math.min(scaledBottom, captureHeight));
            // Clearing the low bit rounds each size down to even, with a floor of 2; the example
            // gives 481 → 480 wide and 534 high.
            int width = Math.max(2, ((safeRight - safeLeft) & ~1));
            int height = Math.max(2, ((safeBottom - safeTop) & ~1));
            serviceIntent.putExtra("region_left", safeLeft);
            serviceIntent.putExtra("region_top", safeTop);
            serviceIntent.putExtra("region_width", width);
            serviceIntent.putExtra("region_height", height);
            // The screen-space region is also sent unscaled, as an origin plus a size.
            serviceIntent.putExtra("region_screen_left", regionLeft);
            serviceIntent.putExtra("region_screen_top", regionTop);
            serviceIntent.putExtra("region_screen_width", regionRight - regionLeft);
            serviceIntent.putExtra("region_screen_height", regionBottom - regionTop);
            serviceIntent.putExtra("region_show_border", prefs.getBoolean("pref_region_show_overlay", true));
        }

        // Masks are loaded for the current display orientation and, unlike the region, are sent as
        // stored without scaling.
        ArrayList<Rect> privacyMasks = RecordingUtils.loadPrivacyMasks(prefs, RecordingUtils.isLandscapeDisplay(context));
        if (!privacyMasks.isEmpty()) {
            // The count is sent only when there is at least one mask; mask i uses the keys
            // privacy_mask_i_left, _top, _right and _bottom.
            serviceIntent.putExtra("privacy_mask_count", privacyMasks.size());
            for (int i = 0; i < privacyMasks.size(); i++) {
                Rect rect = privacyMasks.get(i);
                String prefix = "privacy_mask_" + i + "_";
                serviceIntent.putExtra(prefix + "left", rect.left);
                serviceIntent.putExtra(prefix + "top", rect.top);
                serviceIntent.putExtra(prefix + "right", rect.right);
                serviceIntent.putExtra(prefix + "bottom", rect.bottom);
            }
        }
    }
}
