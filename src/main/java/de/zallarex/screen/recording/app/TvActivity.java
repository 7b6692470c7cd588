package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.MultiplexReceiver;
import app.effect.DispatchRunnable;
import app.effect.RenameTarget;
import app.listeners.CodecLimits;
import app.listeners.DialogClickHandler;
import app.listeners.PlaybackErrorListener;
import app.listeners.PlaybackProgressTask;
import app.listeners.RecordingUtils;
import app.listeners.SeekCompleteListener;
import app.listeners.StorageInfo;
import app.listeners.TvControlClickListener;
import app.listeners.TvDialogClickListener;
import app.listeners.ViewClickListener;

import java.io.File;
import java.util.Locale;

/**
 * The TV screen (leanback launcher): record, pause and stop through ScreenRecordingService, the
 * storage target, quality, audio and maximum duration, and the recordings with a preview player,
 * rename and delete. The buttons are TvControlClickListener kinds; ACTION_STATE reaches
 * MultiplexReceiver kind 4.
 */
public class TvActivity extends Activity {

    public static final String[] qualityLabels = {"720p", "1080p", "1440p", "4K"};
    /** Short side of the recording and its bitrate, per quality index. */
    public static final int[] QUALITY_HEIGHTS = {720, 1080, 1440, 2160};
    public static final int[] QUALITY_BITRATES = {5000000, 8000000, 16000000, 40000000};
    /** Maximum durations in the order of R.array.prefs_max_duration_entries; 0 is no limit. */
    public static final long[] durationsMs = {0L, 300000L, 900000L, 1800000L, 3600000L, 7200000L};

    static final String PREFS = "screen_recording_app";
    static final String RELATIVE_PATH = "Movies/Screen Recording App/";
    static final int REQUEST_CAPTURE = 3001;
    static final int REQUEST_AUDIO = 3002;
    static final int REQUEST_TREE = 3003;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PlaybackProgressTask progressRunnable = new PlaybackProgressTask(this, 1);
    public final PlaybackProgressTask seekRunnable = new PlaybackProgressTask(this, 0);
    public final PlaybackProgressTask clockRunnable = new PlaybackProgressTask(this, 2);
    public MultiplexReceiver stateReceiver;

    public boolean recordingActive;
    public boolean paused;
    public long recordingStartTime;
    public int qualityIndex = 1;
    public int bitrate;
    public boolean micEnabled;
    public boolean systemAudioEnabled;
    public int maxDurationIndex;

    public Button primaryButton;
    public Button secondaryButton;
    public Button extraButton;
    public Button qualityButton;
    public Button micButton;
    public Button systemAudioButton;
    public Button maxDurationButton;
    public TextView statusText;
    public TextView timeText;
    public TextView hintText;
    public TextView storageFreeText;
    public LinearLayout recordingsContainer;
    public View listHeader;
    public View emptyView;

    public MediaPlayer player;
    public boolean playerReady;
    public boolean seeking;
    public int seekTargetMs;
    public View previewOverlay;
    public TextureView previewTextureView;
    public TextView previewTitleView;
    public TextView playbackTimeText;
    public Button previewPlayPauseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        primaryButton = findViewById(R.id.tv_primary_button);
        secondaryButton = findViewById(R.id.tv_secondary_button);
        extraButton = findViewById(R.id.tv_extra_button);
        qualityButton = findViewById(R.id.tv_quality_button);
        micButton = findViewById(R.id.tv_mic_button);
        systemAudioButton = findViewById(R.id.tv_system_audio_button);
        maxDurationButton = findViewById(R.id.tv_max_duration_button);
        statusText = findViewById(R.id.tv_status_text);
        timeText = findViewById(R.id.tv_time_text);
        hintText = findViewById(R.id.tv_hint_text);
        storageFreeText = findViewById(R.id.tv_storage_free_text);
        recordingsContainer = findViewById(R.id.tv_recordings_container);
        listHeader = findViewById(R.id.tv_list_header);
        emptyView = findViewById(R.id.tv_empty_view);
        previewOverlay = findViewById(R.id.tv_preview_overlay);
        previewTextureView = findViewById(R.id.tv_preview_texture);
        previewTitleView = findViewById(R.id.tv_preview_title);
        playbackTimeText = findViewById(R.id.tv_playback_time);
        previewPlayPauseButton = findViewById(R.id.tv_play_pause_button);

        // The kinds of TvControlClickListener, one per button.
        extraButton.setOnClickListener(new TvControlClickListener(this, 0));
        findViewById(R.id.tv_storage_settings_button).setOnClickListener(new TvControlClickListener(this, 1));
        findViewById(R.id.tv_delete_all_button).setOnClickListener(new TvControlClickListener(this, 2));
        previewPlayPauseButton.setOnClickListener(new TvControlClickListener(this, 3));
        primaryButton.setOnClickListener(new TvControlClickListener(this, 4));
        findViewById(R.id.tv_seek_back_button).setOnClickListener(new TvControlClickListener(this, 5));
        findViewById(R.id.tv_seek_forward_button).setOnClickListener(new TvControlClickListener(this, 6));
        findViewById(R.id.tv_preview_hide_button).setOnClickListener(new TvControlClickListener(this, 7));
        secondaryButton.setOnClickListener(new TvControlClickListener(this, 8));
        qualityButton.setOnClickListener(new TvControlClickListener(this, 9));
        systemAudioButton.setOnClickListener(new TvControlClickListener(this, 10));
        micButton.setOnClickListener(new TvControlClickListener(this, 11));
        maxDurationButton.setOnClickListener(new TvControlClickListener(this, 12));

        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        qualityIndex = Math.max(0, Math.min(3, prefs.getInt("pref_tv_quality_idx", 1)));
        micEnabled = prefs.getBoolean("pref_mic_on", false);
        // System audio and the microphone are never both on (TvControlClickListener 10, 11).
        systemAudioEnabled = !micEnabled && prefs.getBoolean("pref_sys_audio_on", true);
        maxDurationIndex = Math.max(0, Math.min(durationsMs.length - 1, prefs.getInt("pref_max_duration_idx", 0)));
        updateQualityButton();
        updateAudioButtons();
        updateMaxDurationLabel();
        updateStorageLabel();
        resetToIdleState();

        stateReceiver = new MultiplexReceiver(4, this);
        IntentFilter filter = new IntentFilter("de.zallarex.screen.recording.app.ACTION_STATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service's flags tell whether a recording started or ended while this screen was away.
        if (ScreenRecordingService.recordingActive) {
            if (!recordingActive) recordingStartTime = SystemClock.elapsedRealtime();
            recordingActive = true;
            paused = ScreenRecordingService.recordingPaused;
            if (paused) showPausedState();
            else showRecordingState();
        } else if (recordingActive) {
            recordingActive = false;
            paused = false;
            resetToIdleState();
        }
        refreshStorage();
        loadRecordings();
        mainHandler.removeCallbacks(clockRunnable);
        mainHandler.post(clockRunnable);
    }

    @Override
    public void onPause() {
        mainHandler.removeCallbacks(clockRunnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        hideOverlay();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (stateReceiver != null) unregisterReceiver(stateReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (previewOverlay.getVisibility() == View.VISIBLE) {
            hideOverlay();
            return;
        }
        super.onBackPressed();
    }

    // ---- recording ----

    /** Asks for the audio permission when a sound source is on, then goes on to startRecordingIfSafe. */
    public void checkPermissionsAndStart() {
        if ((micEnabled || systemAudioEnabled)
                && checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tv_audio_permission_title))
                    .setMessage(getString(R.string.tv_audio_permission_message))
                    .setPositiveButton(getString(R.string.tv_audio_permission_allow), new TvDialogClickListener(this, 4))
                    .setNegativeButton(getString(R.string.btn_cancel), null)
                    .show();
            return;
        }
        startRecordingIfSafe();
    }

    /** Offers a way out where the TV cannot record what is chosen, else asks for capture consent. */
    public void startRecordingIfSafe() {
        // System audio capture needs Android 10.
        if (systemAudioEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tv_system_audio_unsupported_title))
                    .setMessage(getString(R.string.tv_system_audio_unsupported_message))
                    .setPositiveButton(getString(R.string.tv_system_audio_unsupported_continue), new TvDialogClickListener(this, 5))
                    .setNegativeButton(getString(R.string.btn_cancel), null)
                    .show();
            return;
        }
        int[] size = captureSize();
        // 1080p is the fallback, so only the qualities above it are checked against the encoders.
        if (QUALITY_HEIGHTS[qualityIndex] > 1080 && CodecLimits.getMaxFrameRate(size[0], size[1], MediaFormat.MIMETYPE_VIDEO_AVC) < 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tv_quality_unsupported_title))
                    .setMessage(getString(R.string.tv_quality_unsupported_message, qualityLabels[qualityIndex]))
                    .setPositiveButton(getString(R.string.tv_quality_use_1080p), new TvDialogClickListener(this, 7))
                    .setNeutralButton(getString(R.string.tv_quality_continue), new TvDialogClickListener(this, 6))
                    .setNegativeButton(getString(R.string.btn_cancel), null)
                    .show();
            return;
        }
        requestScreenCapture();
    }

    public void requestScreenCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(RecordingUtils.createCaptureIntent(manager, this), REQUEST_CAPTURE);
    }

    /** Width and height of the recording: the quality's short side, the screen's aspect, both even. */
    public int[] captureSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        int shortSide = QUALITY_HEIGHTS[qualityIndex];
        int longSide = Math.round((float) shortSide * Math.max(screenLong, screenShort) / screenShort);
        longSide -= longSide % 2;
        return metrics.widthPixels >= metrics.heightPixels ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_AUDIO) return;
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the recording goes on without sound.
            micEnabled = false;
            systemAudioEnabled = false;
            updateAudioButtons();
        }
        startRecordingIfSafe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) startRecording(resultCode, data);
        } else if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // The grant of this session still lets the service write there.
            }
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("pref_tv_usb_tree_uri", tree.toString()).apply();
            updateStorageLabel();
            refreshStorage();
        }
    }

    /** Starts the service with the consent and the TV settings. */
    void startRecording(int resultCode, Intent data) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int[] size = captureSize();
        bitrate = QUALITY_BITRATES[qualityIndex];
        boolean audioAllowed = checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(this, ScreenRecordingService.class);
        intent.setAction("de.zallarex.screen.recording.app.START");
        intent.putExtra("result_code", resultCode);
        intent.putExtra("result_data", data);
        intent.putExtra("width", size[0]);
        intent.putExtra("height", size[1]);
        intent.putExtra("dpi", metrics.densityDpi);
        intent.putExtra("fps", 30);
        intent.putExtra("bitrate", bitrate);
        intent.putExtra("record_mic", micEnabled && audioAllowed);
        // As TileLaunchActivity: system audio needs RECORD_AUDIO only below API 33.
        intent.putExtra("record_system_audio", systemAudioEnabled && (audioAllowed || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU));
        intent.putExtra("audio_permission_missing", !audioAllowed && (micEnabled || systemAudioEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU));
        intent.putExtra("show_overlay", false);
        intent.putExtra("countdown_seconds", 3);
        intent.putExtra("max_duration_ms", durationsMs[maxDurationIndex]);
        String usbPath = getUsbVolumePath();
        Uri tree = getUsbTreeUri();
        if (tree != null) intent.putExtra("output_tree_uri", tree.toString());
        else if (usbPath != null) intent.putExtra("output_dir", usbPath);
        startForegroundService(intent);
        primaryButton.setEnabled(false);
        statusText.setText(getString(R.string.status_starting));
    }

    /** Recording runs: Stop and Pause are offered. */
    public void showRecordingState() {
        primaryButton.setEnabled(true);
        primaryButton.setText(getString(R.string.tv_button_stop));
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(getString(R.string.tv_button_pause));
        statusText.setText(getString(R.string.tv_status_recording));
        statusText.setTextColor(getColor(R.color.tv_recording));
    }

    /** Recording is paused: Stop and Resume are offered. */
    public void showPausedState() {
        primaryButton.setEnabled(true);
        primaryButton.setText(getString(R.string.tv_button_stop));
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(getString(R.string.tv_button_resume));
        statusText.setText(getString(R.string.tv_status_paused));
        statusText.setTextColor(getColor(R.color.gold));
    }

    public void resetToIdleState() {
        recordingStartTime = 0L;
        primaryButton.setEnabled(true);
        primaryButton.setText(getString(R.string.tv_button_record));
        secondaryButton.setVisibility(View.GONE);
        statusText.setText(getString(R.string.tv_status_ready));
        statusText.setTextColor(getColor(R.color.panel_light));
        timeText.setText(formatDuration(0L));
        hintText.setVisibility(View.GONE);
    }

    // ---- settings ----

    public void updateQualityButton() {
        bitrate = QUALITY_BITRATES[qualityIndex];
        qualityButton.setText(getString(R.string.tv_quality_label, qualityLabels[qualityIndex]));
        savePreferences();
    }

    public void updateAudioButtons() {
        micButton.setText(getString(R.string.tv_mic_label, getString(micEnabled ? R.string.tv_on : R.string.tv_off)));
        systemAudioButton.setText(getString(R.string.tv_system_audio_label,
                getString(systemAudioEnabled ? R.string.tv_on : R.string.tv_off)));
        savePreferences();
    }

    public void updateMaxDurationLabel() {
        String[] labels = getResources().getStringArray(R.array.prefs_max_duration_entries);
        maxDurationButton.setText(getString(R.string.tv_max_duration_label,
                labels[Math.max(0, Math.min(maxDurationIndex, labels.length - 1))]));
    }

    public void savePreferences() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putInt("pref_tv_quality_idx", qualityIndex)
                .putBoolean("pref_mic_on", micEnabled)
                .putBoolean("pref_sys_audio_on", systemAudioEnabled)
                .putInt("pref_max_duration_idx", maxDurationIndex)
                .apply();
    }

    // ---- storage ----

    public String getUsbVolumePath() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString("pref_tv_usb_volume_path", null);
    }

    public Uri getUsbTreeUri() {
        String tree = getSharedPreferences(PREFS, MODE_PRIVATE).getString("pref_tv_usb_tree_uri", null);
        return tree != null ? Uri.parse(tree) : null;
    }

    public void clearUsbVolume() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("pref_tv_usb_volume_path").apply();
    }

    public void clearCustomFolder() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("pref_tv_usb_tree_uri").apply();
    }

    /** The system folder picker; the chosen tree comes back under REQUEST_TREE. */
    public void pickFolder() {
        startTreePicker(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
    }

    /** The folder picker opened at the first removable volume, where there is one. */
    public void openUsbTreePicker() {
        Intent intent = null;
        StorageManager manager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    intent = volume.createOpenDocumentTreeIntent();
                    break;
                }
            }
        }
        startTreePicker(intent != null ? intent : new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
    }

    void startTreePicker(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TREE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.tv_no_folder_picker), Toast.LENGTH_LONG).show();
        }
    }

    /** Names the storage target on the storage button. */
    public void updateStorageLabel() {
        Uri tree = getUsbTreeUri();
        String usbPath = getUsbVolumePath();
        if (tree != null) {
            String segment = tree.getLastPathSegment();
            extraButton.setText(getString(R.string.tv_storage_folder_label, segment != null ? segment : tree.toString()));
        } else if (usbPath != null) {
            extraButton.setText(getString(R.string.tv_storage_usb_label, new File(usbPath).getName()));
        } else {
            extraButton.setText(getString(R.string.tv_storage_internal_label));
        }
    }

    /** Free space of the storage target, coloured by its level (1 enough, 2 low, 3 nearly full). */
    public void refreshStorage() {
        String usbPath = getUsbVolumePath();
        StorageInfo info = RecordingUtils.getStorageInfo(usbPath != null ? usbPath : Environment.getDataDirectory().getPath());
        if (info == null || info.total <= 0L) {
            storageFreeText.setText("");
            return;
        }
        storageFreeText.setText(getString(R.string.tv_storage_free, formatSize(info.available), formatSize(info.total)));
        storageFreeText.setTextColor(getColor(info.state == 3 ? R.color.coral : info.state == 2 ? R.color.gold : R.color.panel_light));
    }

    // ---- recordings ----

    /** Lists the app's videos in MediaStore and the MP4 files on secondary volumes, newest first. */
    public void loadRecordings() {
        recordingsContainer.removeAllViews();
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_display_name", "duration", "_size"}, "relative_path=?",
                new String[]{RELATIVE_PATH}, "date_added DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                addRecordingRow(uri, cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
            }
        } catch (Exception ignored) {
            // No MediaStore access: the files on the volumes are still listed.
        }
        File[] dirs = getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            File[] files = dirs[i] != null ? dirs[i].listFiles() : null;
            if (files == null) continue;
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".mp4")) {
                    addRecordingRow(Uri.fromFile(file), file.getName(), 0L, file.length());
                }
            }
        }
        boolean empty = recordingsContainer.getChildCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listHeader.setVisibility(empty ? View.GONE : View.VISIBLE);
        int firstRowFocus = empty ? View.NO_ID : recordingsContainer.getChildAt(0).findViewById(R.id.tv_row_play).getId();
        primaryButton.setNextFocusDownId(firstRowFocus);
        secondaryButton.setNextFocusDownId(firstRowFocus);
        extraButton.setNextFocusDownId(firstRowFocus);
    }

    void addRecordingRow(Uri uri, String name, long durationMs, long sizeBytes) {
        String[] names = {name};
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dpToPx(4), 0, dpToPx(4));
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(formatTitle(name));
        title.setTextColor(getColor(R.color.tv_text));
        TextView detail = new TextView(this);
        detail.setText(durationMs > 0 ? formatDuration(durationMs) + "  ·  " + formatSize(sizeBytes) : formatSize(sizeBytes));
        detail.setTextColor(getColor(R.color.panel_light));
        texts.addView(title);
        texts.addView(detail);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button play = new Button(this);
        play.setId(R.id.tv_row_play);
        play.setText(getString(R.string.tv_row_play));
        play.setOnClickListener(new ViewClickListener(this, uri, names, 4));
        Button rename = new Button(this);
        rename.setText(getString(R.string.tv_row_rename));
        rename.setOnClickListener(new DialogClickHandler(this, uri, names, title, 2));
        Button delete = new Button(this);
        delete.setText(getString(R.string.tv_row_delete));
        delete.setOnClickListener(new ViewClickListener(this, uri, row, 5));
        row.addView(play);
        row.addView(rename);
        row.addView(delete);
        recordingsContainer.addView(row);
    }

    /**
     * Renames a recording to the typed name (an empty name is refused); MediaStore entries get a
     * new DISPLAY_NAME, files on a volume are renamed in place. values[0] and the row title follow.
     */
    public void renameRecording(Uri uri, String[] values, EditText input, RenameTarget target) {
        String typed = input.getText() != null ? input.getText().toString().trim() : "";
        if (typed.isEmpty()) {
            Toast.makeText(this, getString(R.string.tv_rename_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String name = typed.toLowerCase(Locale.US).endsWith(".mp4") ? typed : typed + ".mp4";
        boolean renamed;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            File file = new File(uri.getPath() != null ? uri.getPath() : "");
            renamed = file.renameTo(new File(file.getParentFile(), name));
        } else {
            ContentValues newName = new ContentValues();
            newName.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            try {
                renamed = getContentResolver().update(uri, newName, null, null) > 0;
            } catch (Exception e) {
                renamed = false;
            }
        }
        if (!renamed) {
            Toast.makeText(this, getString(R.string.tv_rename_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        values[0] = name;
        target.onNameChanged(formatTitle(name));
        // A renamed file has a new Uri, so the list is read again.
        if ("file".equalsIgnoreCase(uri.getScheme())) loadRecordings();
    }

    // ---- preview player ----

    /** Plays the recording onto the preview's surface; a failure closes the preview with a toast. */
    public void playPreview(Uri uri, Surface surface) {
        stopPlayback();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setSurface(surface);
            mp.setOnErrorListener(new PlaybackErrorListener(this));
            mp.setOnSeekCompleteListener(new SeekCompleteListener(this, 1));
            mp.setDataSource(this, uri);
            mp.prepare();
            playerReady = true;
            mp.start();
            previewPlayPauseButton.setText(getString(R.string.preview_pause));
            mainHandler.removeCallbacks(progressRunnable);
            mainHandler.post(progressRunnable);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.tv_play_failed), Toast.LENGTH_SHORT).show();
            hideOverlay();
        }
    }

    /** Stops the player; stop and release run off the UI thread (DispatchRunnable 15). */
    public void stopPlayback() {
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.removeCallbacks(seekRunnable);
        MediaPlayer mp = player;
        player = null;
        playerReady = false;
        seeking = false;
        if (mp != null) new Thread(new DispatchRunnable(15, mp), "tv-player-release").start();
    }

    public void resetPreview() {
        stopPlayback();
        seekTargetMs = 0;
        playbackTimeText.setText(formatTimeMs(0) + " / " + formatTimeMs(0));
    }

    public void hideOverlay() {
        stopPlayback();
        previewTextureView.setSurfaceTextureListener(null);
        if (previewOverlay.getVisibility() == View.VISIBLE) {
            previewOverlay.setVisibility(View.GONE);
            primaryButton.requestFocus();
        }
    }

    /** Moves the seek target by deltaMs within the recording; the seek itself runs after 300 ms of quiet. */
    public void seekBy(int deltaMs) {
        if (player == null || !playerReady) return;
        boolean pending = seeking || mainHandler.hasCallbacks(seekRunnable);
        int base = pending ? seekTargetMs : player.getCurrentPosition();
        seekTargetMs = Math.max(0, Math.min(base + deltaMs, player.getDuration()));
        mainHandler.removeCallbacks(seekRunnable);
        mainHandler.postDelayed(seekRunnable, 300L);
    }

    // ---- formats ----

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Title of a row: the name without its extension, underscores as spaces. */
    public static String formatTitle(String name) {
        return editableName(name).replace('_', ' ');
    }

    /** The name without its extension, as the rename field shows it. */
    public static String editableName(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Recording clock: "mm:ss", or "h:mm:ss" from one hour. */
    public static String formatDuration(long ms) {
        return MainActivity.formatDuration(ms);
    }

    /** Player position: "m:ss", or "h:mm:ss" from one hour. */
    public static String formatTimeMs(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSize(long bytes) {
        if (bytes >= 1073741824L) return String.format(Locale.US, "%.1f GB", bytes / 1073741824.0);
        if (bytes >= 1048576L) return String.format(Locale.US, "%.1f MB", bytes / 1048576.0);
        return String.format(Locale.US, "%d KB", Math.max(0L, bytes) / 1024L);
    }
}
