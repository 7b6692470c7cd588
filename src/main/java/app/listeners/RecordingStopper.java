/*
 * Ends a screen recording session for a ScreenRecordingService, reading and clearing many of that
 * service's fields directly. When the service holds a video encoder, run() stops the renderer,
 * audio sources and drain threads, then finalises the MediaMuxer under muxerLock; otherwise it
 * stops and releases the MediaRecorder. Either way it then closes the output descriptor, publishes
 * or deletes the MediaStore entry and checks that the published file is non-empty. It reports the
 * outcome through broadcasts, analytics, a preview activity and a problem notification. It
 * finishes by resetting session fields, releasing the wake lock and clearing stopping and
 * starting.
 */
package app.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.RecordingPreviewActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.io.IOException;

/**
 * Stops the running capture pipeline, finalises or discards the output file,
 * reports the result and resets the service's per-session state.
 */
public final class RecordingStopper implements Runnable {
    private static final String TAG = "ScreenRecordingService";

    public final ScreenRecordingService service;
    /**
     * When true, no file is kept: the muxer is not started or finalised, MediaRecorder.stop() is
     * skipped, and the stop state and problem notification are not recorded.
     */
    public final boolean discardRecording;
    /**
     * Session length in milliseconds, used in whole seconds for analytics and as-is for
     * broadcasts, preview extras and the no-output check.
     */
    public final long elapsedMs;

    public RecordingStopper(ScreenRecordingService service, boolean discardRecording, long elapsedMs) {
        this.service = service;
        this.discardRecording = discardRecording;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public void run() {
        ScreenRecordingService s = service;
        boolean discard = discardRecording;
        long elapsedMs = this.elapsedMs;
        // Becomes true only after a finalised muxer file with video samples or a clean
        // MediaRecorder.stop(); the checks after teardown can still reset it.
        boolean encodeSuccess = false;
        if (s.videoEncoder != null) {
            long encodedVideoSamples = 0;
            try {
                s.encodersRunning = false;
                // Stop the region renderer first so nothing writes the
                // encoder input surface any more.
                if (s.regionCropRenderer != null) {
                    try {
                        s.regionCropRenderer.stop();
                    } catch (Exception e) {
                        Log.w(TAG, "Region renderer stop failed", e);
                    }
                    // Nulled here so the second regionCropRenderer check in the finally block does not stop
                    // the renderer twice.
                    s.regionCropRenderer = null;
                }
                try {
                    // End of input is signalled before the joins below; if it fails, the failure
                    // is ignored and the joins still give up after their timeouts.
                    if (s.videoEncoder != null) s.videoEncoder.signalEndOfInputStream();
                } catch (Exception ignored) {}
                // Stop AudioRecord so the audio reader loops can exit.
                if (s.micRecord != null) {
                    try { s.micRecord.stop(); } catch (Exception ignored) {}
                }
                if (s.systemAudioRecord != null) {
                    try { s.systemAudioRecord.stop(); } catch (Exception ignored) {}
                }

                // Wait for the drain threads.
                try { if (s.videoThread != null) s.videoThread.join(3000); } catch (InterruptedException ignored) {}
                // Each join waits at most 3000 ms, so stuck threads delay the stop by up to 6
                // seconds in total, and teardown then proceeds regardless.
                try { if (s.audioThread != null) s.audioThread.join(3000); } catch (InterruptedException ignored) {}

                // Release VirtualDisplay and MediaProjection; the projection
                // callback is removed first so this stop does not call back
                // into the service.
                if (s.virtualDisplay != null) {
                    s.virtualDisplay.release();
                    s.virtualDisplay = null;
                }
                if (s.mediaProjection != null) {
                    try { s.mediaProjection.unregisterCallback(s.projectionCallback); } catch (Exception ignored) {}
                    s.mediaProjection.stop();
                    s.mediaProjection = null;
                }

                // If the audio track never registered, start the muxer with
                // the video track alone so the recording can still be kept.
                synchronized (s.muxerLock) {
                    // Starts only when a video track exists (index 0 or above), the session is
                    // kept, and the normal path has not already started the muxer.
                    if (!s.muxerStarted && !discard && s.videoTrackIndex >= 0
                            && s.muxer != null) {
                        try {
                            s.muxer.start();
                            s.muxerStarted = true;
                            s.flushPendingSamples();
                            Log.w(TAG, "Started muxer video-only at stop - audio track never registered.");
                        } catch (Exception fallback) {
                            Log.w(TAG, "Video-only muxer fallback failed", fallback);
                        }
                    }
                }
                // Finalize the file only when the muxer was started.
                if (!s.muxerStarted || discard) {
                    // A muxer that never started, or a discarded session, leaves no file worth
                    // keeping.
                    encodeSuccess = false;
                } else {
                    // Read before muxer.stop() so the count is available to both the error log and
                    // the success test.
                    encodedVideoSamples = s.videoFrameCount;
                    try {
                        s.muxer.stop();
                    } catch (Exception stopError) {
                        // With at least one video sample the file is kept;
                        // the size check further below still drops it if it
                        // turns out unreadable.
                        Log.w(TAG, "Muxer stop reported an error after " + encodedVideoSamples
                                + " video samples - keeping the file", stopError);
                        // Stop reason 4 is set only when samples exist and no earlier reason was
                        // recorded, so an earlier reason is never overwritten.
                        if (encodedVideoSamples > 0 && s.stopReason == 0) {
                            s.stopReason = 4;
                        }
                    }
                    // Success depends on the sample count, not on whether stop() threw: e.g. 120
                    // samples and a failing stop still count as success.
                    encodeSuccess = encodedVideoSamples > 0;
                }
            }
            catch (Exception e) { Log.e(TAG, "Error stopping MediaCodec pipeline", e); }
            finally {
                // Release the muxer under muxerLock so no late write can race
                // a released muxer.
                synchronized (s.muxerLock) {
                    // The started flag, held samples and byte count are cleared together under the
                    // lock, so the next session starts with an empty queue.
                    s.muxerStarted = false;
                    s.heldSamples.clear();
                    s.heldSampleBytes = 0;
                    // The field is nulled before release, so other code holding muxerLock sees
                    // null rather than a released muxer.
                    MediaMuxer muxer = s.muxer;
                    s.muxer = null;
                    if (muxer != null) {
                        try { muxer.release(); } catch (Exception ignored) {}
                    }
                }
                // Each stop and release is wrapped on its own, so one failing component does not
                // prevent the rest from being released.
                if (s.videoEncoder != null) {
                    try { s.videoEncoder.stop(); } catch (Exception ignored) {}
                    try { s.videoEncoder.release(); } catch (Exception ignored) {}
                    s.videoEncoder = null;
                }
                if (s.audioEncoder != null) {
                    try { s.audioEncoder.stop(); } catch (Exception ignored) {}
                    try { s.audioEncoder.release(); } catch (Exception ignored) {}
                    s.audioEncoder = null;
                }
                if (s.micRecord != null) {
                    try { s.micRecord.release(); } catch (Exception ignored) {}
                    s.micRecord = null;
                }
                if (s.systemAudioRecord != null) {
                    try { s.systemAudioRecord.release(); } catch (Exception ignored) {}
                    s.systemAudioRecord = null;
                }
                // Reached only when the try block threw before nulling the renderer; otherwise it
                // was already stopped and set to null above.
                if (s.regionCropRenderer != null) {
                    try { s.regionCropRenderer.stop(); } catch (Exception ignored) {}
                    s.regionCropRenderer = null;
                }
                if (s.encoderSurface != null) {
                    try { s.encoderSurface.release(); } catch (Exception ignored) {}
                    s.encoderSurface = null;
                }
                s.videoThread = null;
                s.audioThread = null;
                s.muxerStarted = false;
            }
        }
        else {
            // MediaRecorder path.
            // When discarding, skip mediaRecorder.stop() and go straight to
            // reset()+release().
            if (s.mediaRecorder != null) {
                try {
                    // Only a stop() that returns normally sets success; when discarding,
                    // encodeSuccess keeps its initial false.
                    if (!discard) {
                        try {
                            s.mediaRecorder.stop();
                            encodeSuccess = true;
                        } catch (RuntimeException e) {
                            Log.w(TAG, "Recorder stopped before a complete MP4 was produced", e);
                            encodeSuccess = false;
                        }
                    }
                    s.mediaRecorder.reset();
                    s.mediaRecorder.release();
                } catch (Exception e) {
                    Log.w(TAG, "Error releasing MediaRecorder", e);
                } finally {
                    // Nulled even when reset() or release() threw, so the recorder is never
                    // reused.
                    s.mediaRecorder = null;
                }
            }
            // VirtualDisplay + MediaProjection go after the recorder; the
            // projection callback is removed first.
            if (s.virtualDisplay != null) {
                s.virtualDisplay.release();
                s.virtualDisplay = null;
            }
            if (s.mediaProjection != null) {
                try { s.mediaProjection.unregisterCallback(s.projectionCallback); } catch (Exception ignored) {}
                s.mediaProjection.stop();
                s.mediaProjection = null;
            }
        }

        // Close the output ParcelFileDescriptor.
        if (s.outputFd != null) {
            // Closed before the MediaStore update and size check, which reopen the entry through
            // the content resolver.
            try { s.outputFd.close(); } catch (IOException ignored) {}
            s.outputFd = null;
        }
        // Publish a successful MediaStore entry by clearing IS_PENDING, or
        // delete the entry of a failed recording.
        if (s.outputUri != null && !s.customOutput) {
            // Entries written to a custom output location skip both publishing and deletion here.
            if (encodeSuccess) {
                ContentValues pending = new ContentValues();
                pending.put(MediaStore.Video.Media.IS_PENDING, 0);
                try {
                    // A rejected update is only logged; encodeSuccess stays true and the entry is
                    // still scanned.
                    s.getContentResolver().update(s.outputUri, pending, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "MediaStore IS_PENDING update rejected", e);
                }
                s.scanSavedFile(s.outputUri, "video/mp4");
            } else {
                s.deleteDiscardedUri(s.outputUri);
                // Nulling outputUri makes every later success check fail and triggers the failure
                // follow-up below.
                s.outputUri = null;
            }
        }

        // Verify the finalised entry can be opened and is not empty;
        // otherwise discard it.
        if (encodeSuccess && s.outputUri != null && !s.customOutput) {
            // -1 marks a descriptor that could not be opened; both it and a 0-byte size fall into
            // the discard branch.
            long muxedSize = -1;
            try (ParcelFileDescriptor verifyFd =
                         s.getContentResolver().openFileDescriptor(s.outputUri, "r")) {
                if (verifyFd != null) muxedSize = verifyFd.getStatSize();
            } catch (Exception ignored) {}
            if (muxedSize <= 0) {
                Log.w(TAG, "Finalised recording not openable (MediaProvider pruned it) - discarding");
                s.deleteDiscardedUri(s.outputUri);
                s.outputUri = null;
                encodeSuccess = false;
            }
        }
        // Custom-output recordings also reach this branch, since only outputUri is checked here.
        if (encodeSuccess && s.outputUri != null) {
            // Duration is logged in whole seconds by integer division, e.g. 125900 ms becomes 125.
            RecordingUtils.logRecordingCompleted(elapsedMs / 1000);
            try {
                // Persisted recording count for analytics.
                SharedPreferences stats = s.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                // The stored total is incremented before bucketing, so the first saved recording
                // counts as 1.
                int totalRecordings = stats.getInt("analytics_recordings_total", 0) + 1;
                boolean firstRecordingLoggedBefore = stats.getBoolean("analytics_first_recording_logged", false);
                stats.edit()
                        .putInt("analytics_recordings_total", totalRecordings)
                        .putBoolean("analytics_first_recording_logged", true)
                        .apply();
                // first_recording is logged only when the flag read before this save was false.
                if (!firstRecordingLoggedBefore) {
                    RecordingUtils.logEventWithoutParams("first_recording");
                }
                // 600 s means at least 600000 ms; 599999 ms divides to 599 and does not qualify.
                if (elapsedMs / 1000 >= 600) RecordingUtils.logEventWithoutParams("long_recording");
                // Bucket of the total recording count.
                final String recordingsBin = totalRecordings <= 1 ? "1"
                        : totalRecordings <= 5 ? "2-5"
                        : totalRecordings <= 20 ? "6-20"
                        : "21+";
                // For example, a total of 7 falls into the "6-20" bucket; the bucket is passed on
                // only while analytics is enabled.
                if (RecordingUtils.analyticsEnabled) {
                    try {
                        RecordingUtils.analytics.a.b(new com.google.android.gms.internal.measurement.k0_2(RecordingUtils.analytics.a, recordingsBin, 0));
                    } catch (Exception e) {
                        RecordingUtils.logAnalyticsError(e);
                    }
                }
            } catch (Exception ignored) {}
            // Any analytics failure is swallowed above, so it never blocks this completed
            // broadcast, which carries the saved URI as a string.
            service.broadcastState(elapsedMs, "completed", "Recording saved.", s.outputUri.toString());
            // Show the preview unless MainActivity is in the foreground:
            // started directly with the overlay permission, otherwise kept
            // in startIntent for a later hand-off.
            final Uri savedUri = s.outputUri;
            final String savedDisplayName = s.displayName;
            // When MainActivity is in the foreground, no preview intent is built or kept here.
            if (savedUri != null && !MainActivity.isInForeground) {
                Intent previewIntent = new Intent(s, RecordingPreviewActivity.class);
                previewIntent.putExtra("de.zallarex.screen.recording.app.RECORDING_URI", savedUri.toString());
                if (savedDisplayName != null) {
                    previewIntent.putExtra("de.zallarex.screen.recording.app.RECORDING_DISPLAY_NAME", savedDisplayName);
                }
                previewIntent.putExtra("de.zallarex.screen.recording.app.RECORDING_DURATION_MS", elapsedMs);
                // NEW_TASK is needed because the activity is started from a Service context rather
                // than an activity task.
                previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Settings.canDrawOverlays(s)) {
                    try {
                        s.startActivity(previewIntent);
                        // ServiceActionTask with code 4 is posted only when startActivity returned
                        // without throwing.
                        s.uiHandler.post(new ServiceActionTask(s, 4));
                    } catch (Exception ignored) {}
                } else {
                    // Without overlay permission, an active quick-actions notification is
                    // cancelled and the preference is set, so the reset at the end of run() does
                    // not bring it back.
                    if (RecordingUtils.isQuickActionsNotificationActive(s)) {
                        s.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("quick_actions_hidden_for_saved", true)
                                .apply();
                        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nm != null) {
                            try { nm.cancel(2010); } catch (Exception ignored) {}
                        }
                    }
                    // startIntent holds the preview intent for a later hand-off; it is not started
                    // here.
                    service.startIntent = previewIntent;
                }
            }
            // The destination folder was gone; the recording was saved to
            // Movies instead.
            if (service.saveLocationFailed) {
                // Reported as recording issue 6, and separately posted to the UI thread as
                // ServiceActionTask code 6.
                s.recordIssue("custom folder gone, saved to Movies", 6);
                s.uiHandler.post(new ServiceActionTask(s, 6));
            }
        } else if (s.videoTrackIndex < 0 && s.useCodecPipeline && elapsedMs > 1_500) {
            // The encode pipeline produced no video track at all.
            Log.w(TAG, "Recording produced no encoded frames - settings likely beyond this device's encoder.");
            // Reached when nothing was saved, the codec pipeline was used, no video track was
            // added (index below 0) and the session ran over 1500 ms; shorter sessions get the
            // plain stopped broadcast.
            Intent broadcast = new Intent("de.zallarex.screen.recording.app.ACTION_STATE");
            // Built by hand so it can carry stop_reason encoder_no_output, and limited to this
            // app's own package by setPackage.
            broadcast.setPackage(service.getPackageName());
            broadcast.putExtra("state", "stopped");
            broadcast.putExtra("message", "Recording stopped.");
            broadcast.putExtra("duration_ms", elapsedMs);
            broadcast.putExtra("stop_reason", "encoder_no_output");
            s.sendBroadcast(broadcast);
        } else {
            // Covers every other unsaved outcome, discards included, broadcasting stopped with no
            // URI.
            service.broadcastState(elapsedMs, "stopped", "Recording stopped.", null);
        }
        if (!encodeSuccess || s.outputUri == null) {
            // Runs for every unsaved outcome, including a discard, and passes the discard flag to
            // ServiceActionRunnable with code 1.
            s.uiHandler.post(new ServiceActionRunnable(s, discard, 1));
        }
        if (!discard) {
            // The recording counts as saved only when success survived the size check and a URI
            // remains.
            service.saveStopState(encodeSuccess && s.outputUri != null, elapsedMs);
            // Post a problem notification when a stop reason or a recording
            // issue was recorded; the stop reason takes precedence.
            final int stopIssue = service.stopReason;
            final int recordingIssue = service.recordingIssue;
            if (stopIssue != 0 || recordingIssue != 0) {
                try {
                    Intent openIntent = new Intent(s, MainActivity.class);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for
                    // MainActivity and updates it on each post.
                    PendingIntent tap = PendingIntent.getActivity(s, 2, openIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    final boolean isStop = stopIssue != 0;
                    final int titleRes;
                    final int bodyRes;
                    // A nonzero stopReason wins: e.g. stopReason 4 with recordingIssue 6 takes
                    // this branch and, matching no listed code, gets the last title and body.
                    if (isStop) {
                        titleRes = stopIssue == 1 ? 2131559112
                                : stopIssue == 2 ? 2131559111
                                : 2131559094;
                        bodyRes = stopIssue == 1 ? 2131558777
                                : stopIssue == 2 ? 2131558771
                                : stopIssue == 3 ? 2131558776
                                : 2131558774;
                    } else {
                        switch (recordingIssue) {
                            case 1:
                                titleRes = 2131559090; bodyRes = 2131558769; break;
                            case 2:
                                titleRes = 2131559047; bodyRes = 2131558772; break;
                            case 3:
                                titleRes = 2131559064; bodyRes = 2131558775; break;
                            case 4:
                                titleRes = 2131558778; bodyRes = 2131558776; break;
                            case 5:
                                titleRes = 2131558779; bodyRes = 2131558776; break;
                            case 6:
                                titleRes = 2131559043; bodyRes = 2131558773; break;
                            case 7:
                                titleRes = 2131559059; bodyRes = 2131558770; break;
                            default:
                                titleRes = 0; bodyRes = 2131558774; break;
                        }
                    }
                    // Any failure while resolving a resource or building the notification is
                    // caught below and only logged.
                    final String title = s.getString(titleRes);
                    final String body = s.getString(bodyRes);
                    // Posted on the screen_recording channel under id 2003; setOnlyAlertOnce keeps
                    // a repost with the same id from alerting again.
                    Notification.Builder nb = new Notification.Builder(s, "screen_recording")
                            .setSmallIcon(R.drawable.ic_stat_recording)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(new Notification.BigTextStyle().bigText(body))
                            .setContentIntent(tap)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) nm.notify(2003, nb.build());
                } catch (Exception e) {
                    Log.w(TAG, "Could not post the problem notification", e);
                }
            }
        }
        // Per-session fields are reset whatever the outcome, including on the discard path.
        s.outputUri = null;
        s.displayName = null;
        s.paused = false;
        // Clear process-static live state alongside the per-session flags.
        ScreenRecordingService.recordingActive = false;
        ScreenRecordingService.recordingPaused = false;
        ScreenRecordingService.recordingStartTime = 0;
        s.recordSystemAudio = false;
        s.maxDurationMs = 0;
        s.maxDurationRemainingMs = 0;
        s.micMuted = false;
        // Drop the screenshot buffers and dimensions.
        s.lastKeyFrame = null;
        s.codecConfig0 = null;
        s.codecConfig1 = null;
        s.screenshotWidth = 0;
        s.screenshotHeight = 0;
        // Restore the quick-actions notification unless it was hidden for
        // the saved-recording hand-off.
        if (!s.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
                .getBoolean("quick_actions_hidden_for_saved", false)
                && RecordingUtils.isQuickActionsNotificationActive(s)) {
            // Runs only when the saved-recording hand-off did not set
            // quick_actions_hidden_for_saved; that flag is not cleared here.
            RecordingUtils.showQuickActionsNotification(s);
        }
        if (s.wakeLock != null) {
            // Release is called only while the lock is still held, so an already-released lock is
            // skipped; the reference is dropped either way.
            try { if (s.wakeLock.isHeld()) s.wakeLock.release(); } catch (Exception ignored) {}
            s.wakeLock = null;
        }
        // Clear the in-flight bits last.
        s.stopping = false;
        s.starting = false;
        // Posted after stopping and starting are cleared, so code 7 runs while the service is no
        // longer marked as in flight.
        s.uiHandler.post(new ServiceActionTask(s, 7));
    }
}
