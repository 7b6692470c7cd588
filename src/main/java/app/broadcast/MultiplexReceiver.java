/*
 * Routes each received broadcast to one of twelve numbered handlers, or to a default, chosen by
 * the integer kind fixed at construction, and casts the target object to whatever type that branch
 * expects. The branches cover screen and user-presence state, classification of the active
 * network, measurement trigger and batch notifications, recording state updates for a phone screen
 * and a TV screen, audio-becoming-noisy events, and fan-out to receivers kept in a weak registry.
 * The receiver keeps no state beyond its two final fields, so every effect lands on the target or
 * on work handed to an executor. Pairing a kind with a target of the wrong type only fails when a
 * broadcast arrives, as a ClassCastException.
 */
package app.broadcast;

import app.effect.BroadcastEventHandler;

import measurement.AppLogger;
import measurement.TaskExecutor;
import measurement.AppMeasurement;
import measurement.FeatureFlags;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.view.View;

import app.listeners.RecordingUtils;
import app.util.ToastHelper;

import com.google.android.gms.internal.ads.Bn;
import com.google.android.gms.internal.ads.Dz;
import com.google.android.gms.internal.ads.NF;
import com.google.android.gms.internal.ads.Rt;
import com.google.android.gms.internal.ads.T4;
import com.google.android.gms.internal.ads.Up;
import com.google.android.gms.internal.ads.Wo;
import com.google.android.gms.internal.ads.XF;
import com.google.android.gms.internal.ads.a6;
import com.google.android.gms.internal.ads.dn;
import com.google.android.gms.internal.ads.ut;
import com.google.android.gms.internal.ads.y5;
import com.google.android.gms.internal.measurement.F3_2;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.TvActivity;

import intents.IntentListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import screen.ScreenStateHolder;

import tasks.Task;

/**
 * The kind and target are set together and never change, so one instance always takes the same
 * branch for its whole life.
 */
public final class MultiplexReceiver extends BroadcastReceiver {
    /**
     * Untyped so one class can serve every branch; each branch casts it to the type it expects.
     */
    public final Object target;
    /**
     * Selects the branch in onReceive; values 0 through 11 have their own case and any other value
     * falls to the default screen-state branch.
     */
    public final int kind;
    /**
     * General constructor; the caller must pass a target whose type matches the cast in the branch
     * for kind.
     */
    public MultiplexReceiver(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses kind 8 with the static ut.d, read at the moment of construction.
     */
    public MultiplexReceiver(){ this(8, ut.d); }

    /**
     * Builds a kind 9 receiver whose target is up, for the noisy-audio branch.
     */
    public MultiplexReceiver(Dz dz, Up up) { this(9, up);}

    /**
     * Builds a kind 2 receiver for the measurement trigger and batch notifications.
     */
    public MultiplexReceiver(AppMeasurement measurement) {this(2, measurement);}

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Every case ends in return, so exactly one handler runs per broadcast.
        switch (this.kind){
            // Reached for any kind without its own case; actions other than the two below leave
            // userPresent unchanged, so after SCREEN_ON it stays false until USER_PRESENT arrives.
            default:
                ScreenStateHolder holder = (ScreenStateHolder) this.target;
                // Both comparisons tolerate a null action, which simply matches neither branch.
                if (Objects.equals(intent.getAction(), "android.intent.action.USER_PRESENT")) {
                    holder.userPresent = true;
                } else if("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    holder.userPresent = false;
                }
                return;
            case 0: {
                // Maps the active connection to a network type code
                network.NetworkTypeObserver observer = (network.NetworkTypeObserver) this.target;
                // getSystemService can return null, which skips the lookup and reports the initial
                // 0.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                int networkType = 0;
                // The labelled block lets the failure and disconnected cases jump straight to
                // reporting without nesting the whole mapping.
                lookup:
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException ex) {
                        // Without access to the network state the type stays unknown
                        break lookup;
                    }
                    // A missing or not-connected active network reports 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break lookup;
                    }
                    // The legacy type constants pick the family; the mobile variants are then
                    // refined by subtype.
                    int type = activeNetworkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        networkType = 2;
                    } else if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                        // Subtypes are bucketed: 1 and 2 give 3, the long list gives 4, 13 gives
                        // 5, 18 gives 2 (the same code as Wi-Fi), 20 gives 9 or 0, and any other
                        // subtype, such as 0, 16 or 19, gives 6.
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                                networkType = 3;
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                networkType = 4;
                                break;
                            case 13:
                                networkType = 5;
                                break;
                            case 18:
                                networkType = 2;
                                break;
                            case 20:
                                // Code 9 is produced only when BuildVersion.sdkInt is at least Q;
                                // below that this subtype reports 0.
                                networkType = BuildVersion.sdkInt >= Build.VERSION_CODES.Q ? 9 : 0;
                                break;
                            default:
                                networkType = 6;
                        }
                    } else if (type == ConnectivityManager.TYPE_WIMAX) {
                        // WiMAX shares code 5 with subtype 13, so it also goes through the
                        // refinement step below on newer releases.
                        networkType = 5;
                    } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                        networkType = 7;
                    } else {
                        // Any other connected type, for example Bluetooth or VPN, reports 8.
                        networkType = 8;
                    }
                }
                // Only code 5 on S or later skips the direct update; on that path
                // updateNetworkType is called here only if registering the callback throws, and
                // then with the unrefined 5.
                if (BuildVersion.sdkInt >= Build.VERSION_CODES.S && networkType == 5) {
                    // The telephony callback reports the refined type for this connection
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        // The callback wraps the same observer, so anything it reports goes to
                        // this observer.
                        DisplayInfoCallback callback = new DisplayInfoCallback(0, observer);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException ex) {
                        // A missing telephony permission or service surfaces as a runtime
                        // exception, such as a SecurityException, or a NullPointerException when
                        // getSystemService returns null, and the coarse value is reported instead.
                        network.NetworkTypeObserver.updateNetworkType(observer, 5);
                    }
                } else {
                    // Every other outcome, including 0 and 1, is reported exactly as computed.
                    network.NetworkTypeObserver.updateNetworkType(observer, networkType);
                }
                return;
            }

            case 1:
                // A null intent is dropped rather than forwarded.
                if (intent != null){
                    IntentListener listener = (IntentListener) this.target;
                    listener.handleIntent(intent);
                }
                return;

            case 2:
                AppMeasurement app = (AppMeasurement) this.target;
                // A null intent, a null action and an unknown action are each logged as an error
                // and otherwise dropped; ensureInitialized is called on the logger before every
                // use.
                if (intent == null) {
                    AppLogger logger = app.logger;
                    AppMeasurement.ensureInitialized(logger);
                    logger.errors.log("App receiver called with null intent");
                } else {
                    String action = intent.getAction();
                    if (action == null) {
                        AppLogger logger = app.logger;
                        AppMeasurement.ensureInitialized(logger);
                        logger.errors.log("App receiver called with null action");
                    } else if ( ! action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                        if ( ! action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                            AppLogger logger = app.logger;
                            AppMeasurement.ensureInitialized(logger);
                            logger.errors.log("App receiver called with unknown action");
                        } else if (app.config
                                .getBoolean(null, FeatureFlags.BATCHES_AVAILABLE_NOTIFICATIONS)) {
                            final AppLogger logger = app.logger;
                            AppMeasurement.ensureInitialized(logger);
                            logger.info.log("[sgtm] App Receiver notified batches are available");
                            final TaskExecutor taskExecutor = app.taskExecutor;
                            AppMeasurement.ensureInitialized(taskExecutor);
                            // Task 14 is given this receiver as its target and run on the
                            // measurement task executor, so the batch work is not done inside
                            // onReceive.
                            Task task = new Task(14);
                            task.target = this;
                            taskExecutor.execute(task);
                        }

                    } else {
                        // This call comes before the flag check, so it runs for every trigger
                        // broadcast even when the notification flag is off.
                        F3_2.a();
                        if (app.config.getBoolean(null, FeatureFlags.TRIGGERS_AVAILABLE_NOTIFICATIONS)) {

                            final AppLogger logger = app.logger;
                            AppMeasurement.ensureInitialized(logger);
                            logger.info.log("App receiver notified triggers are available");
                            final TaskExecutor taskExecutor = app.taskExecutor;
                            AppMeasurement.ensureInitialized(taskExecutor);
                            // Task 13 is given the measurement object itself as its target.
                            Task task = new Task(13);
                            task.target = app;
                            taskExecutor.execute(task);
                        }

                    }
                }
                return;

            case 3:
                MainActivity activity = (MainActivity) this.target;
                // Broadcasts with any other action are ignored entirely.
                if ("de.zallarex.screen.recording.app.ACTION_STATE".equals(intent.getAction())) {
                    String state = intent.getStringExtra("state");
                    String message = intent.getStringExtra("message");
                    // Any state other than countdown clears countingDown, including a null or
                    // unrecognised state.
                    if (!"countdown".equals(state)) {
                        activity.countingDown = false;
                    }
                    if ("countdown".equals(state)) {
                        int seconds = intent.getIntExtra("countdown_seconds", 0);
                        // A positive count shows the countdown status, disables recording and
                        // makes the action button visible and enabled with the stop label; zero or
                        // a missing extra only switches the label to the starting text.
                        if (seconds > 0) {
                            activity.countingDown = true;
                            activity.showStatus(activity.getString(R.string.status_countdown, seconds), activity.getString(R.string.status_countdown_message));
                            activity.recordButton.setEnabled(false);
                            activity.statusLabel.setText(activity.getString(R.string.status_countdown, seconds));
                            activity.actionButton.setVisibility(View.VISIBLE);
                            activity.actionButton.setEnabled(true);
                            activity.actionButton.setText(activity.getString(R.string.stop));
                            activity.actionButton.setTextColor(activity.getColor(R.color.panel));
                        } else {
                            activity.statusLabel.setText(activity.getString(R.string.status_starting));
                        }
                    } else if ("started".equals(state)) {
                        activity.busy = true;
                        activity.paused = false;
                        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                        // changes, so the timer base stays monotonic.
                        activity.recordingStartMs = SystemClock.elapsedRealtime();
                        activity.showMessage(activity.getString(R.string.recording), activity.getString(R.string.recording_started), true);
                        activity.updateNotificationPrompt();
                    } else if ("paused".equals(state)) {
                        activity.paused = true;
                        activity.showPausedStatus(activity.getString(R.string.recording_paused));
                    } else if ("resumed".equals(state)) {
                        activity.paused = false;
                        // Back-dates the start so the timer continues from the recorded length: at
                        // elapsedRealtime 100000 with duration_ms 30000 the base becomes 70000 and
                        // the display resumes at 30 s; a missing extra restarts it at zero.
                        activity.recordingStartMs = SystemClock.elapsedRealtime() - intent.getLongExtra("duration_ms", 0L);
                        activity.showMessage(activity.getString(R.string.recording), activity.getString(R.string.recording_resumed), true);
                    } else if ("completed".equals(state)) {
                        // The stopped and error branches make the same reset of busy, paused and
                        // the start time before calling updateOverlayState.
                        activity.busy = false;
                        activity.paused = false;
                        activity.recordingStartMs = 0L;
                        activity.updateOverlayState();
                        long duration = intent.getLongExtra("duration_ms", 0L);
                        String outputUri = intent.getStringExtra("uri");
                        String displayName = intent.getStringExtra("display_name");
                        // Only custom-output recordings that carry a URI are added to the
                        // custom_recordings preference.
                        if (intent.getBooleanExtra("custom_output", false) && outputUri != null) {
                            Uri uri = Uri.parse(outputUri);
                            // Falls back to outputFileName when the broadcast has no display name.
                            String safeName = activity.getDisplayName(uri, displayName == null ? activity.outputFileName : displayName);
                            long size = 0L;
                            // Asks the content provider for the size column; a null cursor, an
                            // empty result or any exception leaves the size at 0.
                            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    size = cursor.getLong(0);
                                }
                            } catch (Exception ignored) {
                                size = 0L;
                            }

                            // Each record is one line of four tab-separated fields: URI, name,
                            // size and duration. Tabs and newlines in the name become spaces so
                            // they cannot split fields or records, and a blank name becomes the
                            // fixed default.
                            String record = uri.toString() + "\t" + (safeName.trim().isEmpty() ? "Screen recording" : safeName.replace('\t', ' ').replace('\n', ' ')) + "\t" + size + "\t" + duration;
                            SharedPreferences prefs = activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                            String old = prefs.getString("custom_recordings", "");
                            // The newest record goes first; with an empty or missing old value the
                            // list is just the new record.
                            String combined = record + (old == null || old.isEmpty() ? "" : "\n" + old);
                            String[] lines = combined.split("\\n");
                            StringBuilder limited = new StringBuilder();
                            // Keeps at most eight lines, so the oldest falls off: with eight
                            // records stored, the new one makes nine and the last is dropped.
                            for (int i = 0; i < lines.length && i < 8; i++) {
                                if (i > 0) limited.append('\n');
                                limited.append(lines[i]);
                            }
                            prefs.edit().putString("custom_recordings", limited.toString()).apply();
                        }
                        // Logs whole seconds, since integer division turns 65500 ms into 65.
                        RecordingUtils.logRecordingCompleted(duration / 1000L);
                        activity.showStatus(activity.getString(R.string.status_complete), activity.getString(R.string.status_complete_duration, MainActivity.formatDuration(duration)));
                        activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("first_recording_done", true)
                                .apply();
                        // Every recording with a URI, custom or not, becomes the pending URI and
                        // gets a row.
                        if (outputUri != null) {
                            activity.pendingUri = Uri.parse(outputUri);
                            activity.addRecordingRow(duration, Uri.parse(outputUri), displayName);
                        }
                        activity.refreshRecordings();
                        // The preview opens only when a URI exists and isChromeOs returns false.
                        if (outputUri != null && !activity.isChromeOs()) {
                            activity.openMediaPreview(Uri.parse(outputUri), displayName == null ? "Recording preview" : displayName, false);
                        }
                        activity.maybeShowRatingDialog();
                    } else if ("stopped".equals(state)) {
                        activity.busy = false;
                        activity.paused = false;
                        activity.recordingStartMs = 0L;
                        activity.updateOverlayState();
                        activity.showStatus(activity.getString(R.string.status_stopped), activity.getString(R.string.status_stopped_message));
                        activity.refreshRecordings();
                        // The dialog appears only for the encoder_no_output stop reason and only
                        // while the activity is neither finishing nor destroyed, since a dialog
                        // cannot be shown on an activity that is going away.
                        if ("encoder_no_output".equals(intent.getStringExtra("stop_reason"))
                                && !activity.isFinishing()
                                && !activity.isDestroyed()) {
                            // The current mode and frame-rate spinner names fill the message
                            // placeholders.
                            Object[] args = {MainActivity.spinnerValueName(activity.modeSpinner), MainActivity.spinnerValueName(activity.fpsSpinner)};
                            new AlertDialog.Builder(activity, R.style.AppDialog)
                                    .setTitle(R.string.encoder_no_output_title)
                                    .setMessage(activity.getString(R.string.encoder_no_output_message, args))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    } else if ("error".equals(state)) {
                        activity.busy = false;
                        activity.paused = false;
                        activity.recordingStartMs = 0L;
                        activity.updateOverlayState();
                        // A null message is logged as unknown and shown with the generic error
                        // text.
                        RecordingUtils.logRecordingError(message != null ? message : "unknown");
                        activity.showStatus(activity.getString(R.string.status_error), message == null ? activity.getString(R.string.status_error_message) : message);
                    } else if ("screenshot_saved".equals(state)) {
                        activity.refreshScreenshots();
                    } else if ("facecam_visible".equals(state)) {
                        boolean visible = intent.getBooleanExtra("facecam_visible", false);
                        // Flips the switch only when it exists and disagrees with the reported
                        // state; the preference is written either way.
                        if (activity.facecamSwitch != null && activity.facecamSwitch.isChecked() != visible) {
                            activity.facecamSwitch.setChecked(visible);
                        }
                        activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("pref_facecam_on", visible).apply();
                        activity.updateFacecamState();
                    } else if ("facecam_lens".equals(state)) {
                        // A missing extra means the front lens; the first button is marked active
                        // for front and the second for back.
                        boolean useFront = intent.getBooleanExtra("facecam_use_front", true);
                        if (activity.facecamLensButtons != null) {
                            activity.setButtonActive(activity.facecamLensButtons[0], useFront);
                            activity.setButtonActive(activity.facecamLensButtons[1], !useFront);
                        }
                        ToastHelper.putPreference(activity, "screen_recording_app", Context.MODE_PRIVATE, "pref_facecam_use_front", useFront);
                    } else if ("audio_level".equals(state)) {
                        if (activity.progressBar != null) {
                            // A missing level sets the bar to 0; the true argument animates the
                            // change.
                            int level = intent.getIntExtra("audio_level", 0);
                            activity.progressBar.setProgress(level, true);
                        }
                    } else if ("idle_floatie_dismissed".equals(state) && activity.floatieAlwaysSwitch != null && activity.floatieAlwaysSwitch.isChecked()) {
                        activity.floatieAlwaysSwitch.setChecked(false);
                    }
                }
                return;

            case 4:
                // Handles the same state broadcast for the TV screen, without custom-output
                // saving, a preview or a rating prompt.
                TvActivity tvActivity = (TvActivity) target;
                if ("de.zallarex.screen.recording.app.ACTION_STATE"
                        .equals(intent.getAction())) {
                    String state = intent.getStringExtra("state");
                    String message = intent.getStringExtra("message");

                    // Unlike the phone branch there is no countdown flag to clear here.
                    if ("countdown".equals(state)) {
                        int seconds = intent.getIntExtra("countdown_seconds", 0);
                        if (seconds > 0) {
                            tvActivity.primaryButton.setText(tvActivity.getString(R.string.status_countdown, seconds));
                            tvActivity.statusText.setText(tvActivity.getString(R.string.status_countdown, seconds));
                            tvActivity.statusText.setTextColor(tvActivity.getColor(R.color.gold));
                            tvActivity.primaryButton.setEnabled(false);
                        } else {
                            tvActivity.primaryButton.setText(tvActivity.getString(R.string.status_starting));
                        }
                    } else if ("started".equals(state)) {
                        tvActivity.recordingActive = true;
                        tvActivity.paused = false;
                        tvActivity.recordingStartTime = SystemClock.elapsedRealtime();
                        tvActivity.showRecordingState();
                    } else if ("paused".equals(state)) {
                        tvActivity.paused = true;
                        tvActivity.showPausedState();
                    } else if ("resumed".equals(state)) {
                        tvActivity.paused = false;
                        tvActivity.recordingStartTime = SystemClock.elapsedRealtime() - intent.getLongExtra("duration_ms", 0L);
                        tvActivity.showRecordingState();
                    } else if ("completed".equals(state)) {
                        tvActivity.recordingActive = false;
                        tvActivity.paused = false;
                        long duration = intent.getLongExtra("duration_ms", 0L);
                        tvActivity.resetToIdleState();
                        // A zero or missing duration leaves whatever resetToIdleState set; a
                        // positive one shows the saved message with the formatted length.
                        if (duration > 0) {
                            tvActivity.statusText.setText(tvActivity.getString(R.string.tv_recording_saved, TvActivity.formatDuration(duration)));
                            tvActivity.statusText.setTextColor(tvActivity.getColor(R.color.panel_light));
                        }
                        tvActivity.loadRecordings();
                    } else if ("stopped".equals(state)) {
                        tvActivity.recordingActive = false;
                        tvActivity.paused = false;
                        long duration = intent.getLongExtra("duration_ms", 0L);
                        tvActivity.resetToIdleState();
                        // The stopped note is likewise shown only for a positive duration.
                        if (duration > 0) {
                            tvActivity.statusText.setText(tvActivity.getString(R.string.tv_recording_stopped));
                            tvActivity.statusText.setTextColor(tvActivity.getColor(R.color.coral));
                        }
                        tvActivity.loadRecordings();
                    } else if ("error".equals(state)) {
                        tvActivity.recordingActive = false;
                        tvActivity.paused = false;
                        tvActivity.resetToIdleState();
                        // The error text is always shown, with the fallback string used when the
                        // broadcast has no message.
                        tvActivity.statusText.setText(tvActivity.getString(R.string.tv_recording_error, message == null ? tvActivity.getString(R.string.tv_recording_error_fallback) : message));
                        tvActivity.statusText.setTextColor(tvActivity.getColor(R.color.coral));
                    }
                }
                return;

            // Calls c() on the target for every broadcast without looking at the intent.
            case 5:
                ((y5)this.target).c();
                return;

            // Calls c(3) on the target for every broadcast regardless of its content.
            case 6:
                ((a6) this.target).c(3);
                return;

            case 7:
                Wo wo = (Wo)this.target;
                // The executor is taken from the target's c field; the Bn task gets this receiver,
                // 4 and the context, so any work runs wherever that executor runs it.
                Executor executor = (Executor)wo.c;
                executor.execute(new Bn(this, 4, context));
                return;

            case 8:
                ut monitor = (ut) this.target;
                // Screen off passes true and screen on passes false to a, together with the
                // target's current c, and b is then set to the same value; other actions are
                // ignored.
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    monitor.a(true, monitor.c);
                    monitor.b = true;
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    monitor.a(false, monitor.c);
                    monitor.b = false;
                }
                return;
            case 9:
                // The platform sends this action when audio output is about to become noisy,
                // typically when headphones are unplugged; the target then receives a new T4(9).
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())){
                    ((Up)this.target).b(new T4(9));
                }
                return;

            case 10:
                // Skips the replay of the last sticky broadcast delivered at registration, so only
                // broadcasts sent afterwards are handled.
                if (isInitialStickyBroadcast()) {
                    return;
                }else{
                    BroadcastEventHandler w = (BroadcastEventHandler) this.target;
                    // The result of XF.c on the context, the intent and the handler's stored
                    // config and options is passed to handle.
                    w.handle(XF.c(context, intent, (dn) w.handlerConfig, (NF) w.handlerOptions));
                }
                return;

            case 11:
                Rt registry = (Rt) this.target;
                // Holding the registry's lock keeps other threads that synchronize on it from
                // changing the map during the scan and dispatch.
                synchronized (registry) {
                    // Matches are collected first and dispatched afterwards, so a receiver that
                    // changes the weak map from inside its onReceive does not break the iteration;
                    // the list also holds strong references, so matched receivers cannot be
                    // cleared from the WeakHashMap mid-dispatch.
                    ArrayList receivers = new ArrayList();
                    Iterator iterator = ((WeakHashMap)registry.u).entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        IntentFilter iFilter = ((IntentFilter)entry.getValue());
                        // A receiver is chosen by its filter's action alone; the filter's
                        // categories, data and schemes are not checked.
                        if (iFilter.hasAction(intent.getAction())) {
                            receivers.add((BroadcastReceiver) entry.getKey());
                        }
                    }

                    int count = receivers.size();

                    // Dispatch is synchronous, in the map's iteration order and still inside the
                    // lock, so a slow receiver delays the rest.
                    for(int index = 0; index < count; ++index) {
                        ((BroadcastReceiver)receivers.get(index)).onReceive(context, intent);
                    }
                    return;
                }
        }
    }


}
