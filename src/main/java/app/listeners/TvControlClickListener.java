/*
 * Handles every TV screen button in a single class; the action code given at construction picks
 * the behaviour. The actions cover the storage location picker, opening storage settings, a
 * system-app dialog, play and pause for the preview, starting or stopping recording, seeking,
 * hiding the overlay, pause and resume, and cycling the quality, audio source and maximum
 * duration. Recording control goes to the recording service through intents with STOP, PAUSE or
 * RESUME actions. The settings buttons change fields on the activity only while no recording is
 * active.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;

import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import de.zallarex.screen.recording.app.TvActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles TV control buttons, chosen by action.
 */
public final class TvControlClickListener implements View.OnClickListener {

    public final int action;
    public final TvActivity activity;

    public TvControlClickListener(TvActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // The storage location cannot change during a recording.
                if (activity.recordingActive) break;
                // Entry types: 1 is internal storage, 2 is a removable volume with its directory,
                // 3 is a custom folder picked by the user.
                ArrayList<FileEntry> options = new ArrayList<>();
                options.add(new FileEntry(1, activity.getString(R.string.tv_storage_internal_label), null));
                File[] volumes = activity.getExternalFilesDirs(null);
                StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                // Starts at 1 because index 0 of getExternalFilesDirs is the primary storage,
                // which the internal entry already covers.
                for (int i = 1; volumes != null && i < volumes.length; i++) {
                    File vol = volumes[i];
                    if (vol == null) continue;
                    if (!vol.canWrite()) {
                        // An unwritable volume is kept only if mkdirs creates its directory or it
                        // turns writable afterwards; otherwise it is skipped.
                        if (!vol.mkdirs() && !vol.canWrite()) continue;
                    }
                    String name = "USB drive";
                    try {
                        // The system description replaces the fallback name when present; any
                        // lookup error just keeps "USB drive".
                        StorageVolume sv = sm != null ? sm.getStorageVolume(vol) : null;
                        if (sv != null) {
                            String desc = sv.getDescription(activity);
                            if (desc != null && !desc.isEmpty()) name = desc;
                        }
                    } catch (Exception ignored) {}
                    String volId = null;
                    String path = vol.getAbsolutePath();
                    if (path != null) {
                        String[] segs = path.split("/");
                        // For a path such as /storage/ABCD-1234/Android/..., splitting on "/"
                        // gives "", "storage", "ABCD-1234", so the third segment is used as the
                        // volume id.
                        if (segs.length >= 3 && "storage".equals(segs[1])) volId = segs[2];
                    }
                    String label = volId != null ? name + " (" + volId + ")" : name;
                    options.add(new FileEntry(2, "Save to: " + label, vol));
                }
                options.add(new FileEntry(3, "Pick custom folder...", null));
                String[] items = new String[options.size()];
                String curUsbPath = activity.getUsbVolumePath();
                android.net.Uri curTreeUri = activity.getUsbTreeUri();
                // Defaults to the internal entry; later matches overwrite earlier ones, so a saved
                // tree Uri selects the custom entry even when a volume path also matched.
                int selected = 0;
                for (int i = 0; i < options.size(); i++) {
                    FileEntry opt = options.get(i);
                    items[i] = opt.title;
                    if (opt.type == 2 && curUsbPath != null && curUsbPath.equals(opt.file.getAbsolutePath()))
                        selected = i;
                    else if (opt.type == 3 && curTreeUri != null)
                        selected = i;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.tv_storage_picker_title))
                        .setSingleChoiceItems(items, selected, new DialogOptionListener(activity, options, 2))
                        .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                        .show();
                break;
            }
            case 1: {
                String[] actions = {
                        "android.settings.INTERNAL_STORAGE_SETTINGS",
                        Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS,
                        Settings.ACTION_SETTINGS
                };
                // Tries each settings screen in order and stops at the first one that starts
                // without an exception; if all fail, nothing happens.
                for (String action : actions) {
                    try {
                        activity.startActivity(new Intent(action));
                        break;
                    } catch (Exception e) {
                        // try next
                    }
                }
                break;
            }
            case 2: {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.tv_system_app_title))
                        .setMessage(activity.getString(R.string.tv_system_app_message))
                        .setPositiveButton(activity.getString(R.string.tv_system_app_copy_cmd),
                                new TvDialogClickListener(activity, 2))
                        .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                        .show();
                break;
            }
            case 3: {
                // Does nothing until a player exists; the button label is flipped to match the new
                // playback state.
                if (activity.player != null) {
                    if (activity.player.isPlaying()) {
                        activity.player.pause();
                        activity.previewPlayPauseButton.setText(activity.getString(R.string.preview_play));
                    } else {
                        activity.player.start();
                        activity.previewPlayPauseButton.setText(activity.getString(R.string.preview_pause));
                    }
                }
                break;
            }
            case 4: {
                if (activity.recordingActive) {
                    Intent stop = new Intent(activity, ScreenRecordingService.class);
                    stop.setAction("de.zallarex.screen.recording.app.STOP");
                    activity.startService(stop);
                } else {
                    // With state 3 for the data directory and no USB path or tree Uri set, the
                    // low-storage dialog is shown and the start is skipped; any other case,
                    // including null info, starts right away.
                    StorageInfo info = RecordingUtils.getStorageInfo(Environment.getDataDirectory().getPath());
                    boolean noCustomLocation = activity.getUsbVolumePath() == null && activity.getUsbTreeUri() == null;
                    if (info != null && info.state == 3 && noCustomLocation) {
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.tv_low_internal_storage_title))
                                .setMessage(activity.getString(R.string.tv_low_internal_storage_message))
                                .setPositiveButton(activity.getString(R.string.tv_low_internal_storage_choose),
                                        new TvDialogClickListener(activity, 0))
                                .setNeutralButton(activity.getString(R.string.tv_low_internal_storage_settings),
                                        new TvDialogClickListener(activity, 1))
                                .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                                .show();
                        break;
                    }
                    activity.checkPermissionsAndStart();
                }
                break;
            }
            case 5:
                // Seeks by ten seconds, in milliseconds, backward here and forward in the next
                // case.
                activity.seekBy(-10000);
                break;
            case 6:
                activity.seekBy(10000);
                break;
            case 7:
                activity.hideOverlay();
                break;
            case 8:
                if (activity.paused) {
                    Intent resume = new Intent(activity, ScreenRecordingService.class);
                    resume.setAction("de.zallarex.screen.recording.app.RESUME");
                    activity.startService(resume);
                } else {
                    Intent pause = new Intent(activity, ScreenRecordingService.class);
                    pause.setAction("de.zallarex.screen.recording.app.PAUSE");
                    activity.startService(pause);
                }
                break;
            case 9:
                if (!activity.recordingActive) {
                    // Cycles through four quality levels: 3 wraps to 0.
                    activity.qualityIndex = (activity.qualityIndex + 1) % 4;
                    activity.updateQualityButton();
                }
                break;
            case 10:
                if (!activity.recordingActive) {
                    activity.systemAudioEnabled = !activity.systemAudioEnabled;
                    // System audio and microphone are mutually exclusive: enabling one turns the
                    // other off, while disabling one leaves the other unchanged.
                    if (activity.systemAudioEnabled) activity.micEnabled = false;
                    activity.updateAudioButtons();
                }
                break;
            case 11:
                if (!activity.recordingActive) {
                    activity.micEnabled = !activity.micEnabled;
                    if (activity.micEnabled) activity.systemAudioEnabled = false;
                    activity.updateAudioButtons();
                }
                break;
            default:
                if (!activity.recordingActive) {
                    String[] labels = activity.getResources().getStringArray(R.array.prefs_max_duration_entries);
                    // Clamps the saved index into the label range, so a stale index of 7 with five
                    // labels selects 4, and a negative one selects 0.
                    int idx = Math.max(0, Math.min(activity.maxDurationIndex, labels.length - 1));
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.tv_max_duration_title))
                            .setSingleChoiceItems(labels, idx, new TvDialogClickListener(activity, 3))
                            .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                            .show();
                }
                break;
        }
    }
}
