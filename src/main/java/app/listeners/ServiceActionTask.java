/*
 * Runs one of many recording-service actions, selected by the integer kind and applied to the
 * shared fields of the screen recording service. Most kinds are short steps: refreshing
 * privacy-mask and overlay views, applying a live crop region, showing toasts, pausing or resuming
 * with a state broadcast, toggling the floating window or facecam, and watching the facecams for
 * missing frames. Two kinds are long loops. Kind 28 drains the video encoder, and any unlisted
 * kind reads, gains, mixes and encodes audio until encodersRunning is cleared. Tasks created here
 * are posted to the service's uiHandler. Kinds 13 and 14 reschedule themselves through timeout
 * fields on the service, so each camera has at most one watchdog pending from this code.
 */
package app.listeners;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.internal.ads.R6;

import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import app.broadcast.TaskRunnable;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ServiceActionTask implements Runnable {
    /**
     * Selects the branch of run(). Kinds 0 to 28 have their own cases, and any other value runs
     * the audio encode loop in the default branch.
     */
    public final int kind;
    /**
     * The service whose fields every branch reads and writes. All state shared between kinds lives
     * there, not in this task.
     */
    public final ScreenRecordingService service;

    public ServiceActionTask(ScreenRecordingService screenRecordingService, int kind) {
        this.kind = kind;
        this.service = screenRecordingService;
    }

    /**
     * Writes video encoder output until end of stream or until encodersRunning is cleared. Then it
     * collects whatever output is still queued without waiting. videoDrainRunning is true only for
     * the duration of this call, including when it ends by exception.
     */
    private final void drainVideoEncoder() {
        ScreenRecordingService screenRecordingService = this.service;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Set before the first codec call so other code can tell that a drain is in progress. The
        // finally block clears it on every exit path.
        screenRecordingService.videoDrainRunning = true;
        try {
            if (screenRecordingService.encodersRunning) {
                while (true) {
                    // Called on every pass, whether or not the previous dequeue produced a buffer.
                    screenRecordingService.forceStartVideoOnly();
                    // Waits up to 10 ms (10000 µs) per call. When the encoder is idle,
                    // encodersRunning is therefore rechecked about every 10 ms.
                    int outputIndex = screenRecordingService.videoEncoder.dequeueOutputBuffer(bufferInfo, 10000L);
                    // Try-again-later falls straight through to the encodersRunning check.
                    // Negative codes other than format-changed are ignored in the same way.
                    if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            synchronized (screenRecordingService.muxerLock) {
                                // A negative videoTrackIndex means no track has been added yet, so
                                // a repeated format change cannot add a second video track. With a
                                // null muxer, registration is skipped and the track stays unset.
                                if (screenRecordingService.videoTrackIndex < 0 && screenRecordingService.muxer != null) {
                                    MediaFormat outputFormat = screenRecordingService.videoEncoder.getOutputFormat();
                                    screenRecordingService.videoTrackIndex = screenRecordingService.muxer.addTrack(outputFormat);
                                    // Width and height fall back to 0 when the output format lacks
                                    // those keys.
                                    screenRecordingService.screenshotWidth = outputFormat.containsKey("width") ? outputFormat.getInteger("width") : 0;
                                    screenRecordingService.screenshotHeight = outputFormat.containsKey("height") ? outputFormat.getInteger("height") : 0;
                                    // codecConfig0 and codecConfig1 receive the csd-0 and csd-1
                                    // codec config buffers. Screenshots are built from these
                                    // together with lastKeyFrame.
                                    screenRecordingService.codecConfig0 = ScreenRecordingService.readFormatBytes(outputFormat, "csd-0");
                                    screenRecordingService.codecConfig1 = ScreenRecordingService.readFormatBytes(outputFormat, "csd-1");
                                    // Stamped at the moment the video track is registered, inside
                                    // the same lock as startMuxerIfReady.
                                    screenRecordingService.audioDeadlineStart = SystemClock.elapsedRealtime();
                                    screenRecordingService.startMuxerIfReady();
                                }
                            }
                        } else if (outputIndex >= 0) {
                            // Flag 4 marks the end of the stream
                            boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            ByteBuffer outputBuffer = screenRecordingService.videoEncoder.getOutputBuffer(outputIndex);
                            // Buffers with size 0 are neither copied nor written, but they still
                            // reach releaseOutputBuffer below.
                            if (outputBuffer != null && bufferInfo.size > 0) {
                                int flags = bufferInfo.flags;
                                // Keep a copy of the latest key frame that is not codec config
                                if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && (flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                    // Position and limit are saved and restored so
                                    // handleVideoBuffer later sees the buffer as the codec left
                                    // it. For example, offset 0 and size 5000 copy bytes 0 to
                                    // 4999, and the original window is then put back.
                                    int position = outputBuffer.position();
                                    int limit = outputBuffer.limit();
                                    outputBuffer.position(bufferInfo.offset);
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    byte[] keyFrame = new byte[bufferInfo.size];
                                    outputBuffer.get(keyFrame);
                                    outputBuffer.position(position);
                                    outputBuffer.limit(limit);
                                    screenRecordingService.lastKeyFrame = keyFrame;
                                }
                            }
                            // Key frames are captured above even while paused, so screenshots keep
                            // working. Only the write to the recording is skipped.
                            if (outputBuffer != null && bufferInfo.size > 0 && !screenRecordingService.paused) {
                                screenRecordingService.handleVideoBuffer(bufferInfo, outputBuffer);
                            }
                            // Every dequeued index is released, including empty and paused ones.
                            // Otherwise the encoder would run out of output buffers and stall.
                            screenRecordingService.videoEncoder.releaseOutputBuffer(outputIndex, false);
                            if (endOfStream) {
                                break;
                            }
                        }
                    }
                    // Checked after each pass, so a stop ends this loop within about one dequeue
                    // timeout.
                    if (!screenRecordingService.encodersRunning) {
                        break;
                    }
                }
            }
            // Also runs when encodersRunning was already false on entry. It polls with zero
            // timeout and returns at the first negative index, including try-again-later and
            // format-changed, or at end of stream. Unlike the loop above, it writes buffers even
            // while paused and does not update lastKeyFrame.
            MediaCodec.BufferInfo remainingInfo = new MediaCodec.BufferInfo();
            while (true) {
                int remainingIndex = screenRecordingService.videoEncoder.dequeueOutputBuffer(remainingInfo, 0L);
                if (remainingIndex < 0) {
                    return;
                }
                if (remainingInfo.size > 0) {
                    screenRecordingService.handleVideoBuffer(remainingInfo, screenRecordingService.videoEncoder.getOutputBuffer(remainingIndex));
                }
                screenRecordingService.videoEncoder.releaseOutputBuffer(remainingIndex, false);
                if ((remainingInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException, which MediaCodec throws when called in a wrong state such
            // as after a stop, ends the drain with a warning. Other exceptions are not caught
            // here.
            Log.w("ScreenRecordingService", "Video drain aborted: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        } finally {
            screenRecordingService.videoDrainRunning = false;
        }
    }

    @Override
    public final void run() {
        ScreenRecordingService screenRecordingService = this.service;
        switch (this.kind) {
            case 0:
                screenRecordingService.toggleAnnotationMode();
                return;
            case 1:
                // Kind 1 does nothing unless the mask editor is open. The flag is cleared first,
                // so a repeated post runs the rebuild only once.
                Handler handler = screenRecordingService.uiHandler;
                if (screenRecordingService.maskEditorOpen) {
                    screenRecordingService.maskEditorOpen = false;
                    // masksDirty is read before the rebuild calls, so the decision to post kind 9
                    // uses its value from before them.
                    boolean masksDirty = screenRecordingService.masksDirty;
                    screenRecordingService.removePrivacyMasks();
                    screenRecordingService.addPrivacyMaskViews();
                    if (masksDirty && screenRecordingService.privacyMasks != null) {
                        // Both follow-ups wait 120 ms. Kind 9 resumes, and kind 10 clears
                        // pausedForMaskEditor and then resumes, so both can be posted and
                        // resumeRecording can run twice.
                        handler.postDelayed(new ServiceActionTask(screenRecordingService, 9), 120L);
                    }
                    // Overlays are raised after the mask views are re-added, so they stay above
                    // them.
                    screenRecordingService.bringOverlaysToFront();
                    if (screenRecordingService.pausedForMaskEditor) {
                        handler.postDelayed(new ServiceActionTask(screenRecordingService, 10), 120L);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // recordingActive is static. Without an active recording, the mask views are left
                // as they are.
                if (!ScreenRecordingService.recordingActive) {
                    return;
                }
                // Masks are reloaded first, and the old views are removed before new ones are
                // added, so the rebuild does not leave duplicate views.
                screenRecordingService.loadPrivacyMasks();
                screenRecordingService.removePrivacyMasks();
                screenRecordingService.addPrivacyMaskViews();
                screenRecordingService.bringOverlaysToFront();
                return;
            case 3:
                // The region is stored in display pixels. The default of -1 marks a side that has
                // never been set.
                SharedPreferences sharedPreferences = screenRecordingService.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                int left = sharedPreferences.getInt("pref_region_left", -1);
                int top = sharedPreferences.getInt("pref_region_top", -1);
                int right = sharedPreferences.getInt("pref_region_right", -1);
                int bottom = sharedPreferences.getInt("pref_region_bottom", -1);
                boolean showOverlay = sharedPreferences.getBoolean("pref_region_show_overlay", true);
                // Rejects an unset, negative, empty or inverted region, and an unknown recording
                // size. For example, left 100 and right 100 give zero width and return here.
                if (left < 0 || top < 0 || right <= left || bottom <= top || screenRecordingService.screenWidth <= 0 || screenRecordingService.screenHeight <= 0) {
                    return;
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                screenRecordingService.ensureWindowManager();
                screenRecordingService.windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                // Clamped to at least 1 so the scale division below cannot divide by zero.
                int displayWidth = Math.max(1, displayMetrics.widthPixels);
                int displayHeight = Math.max(1, displayMetrics.heightPixels);
                int regionWidth = right - left;
                int regionHeight = bottom - top;
                // Map the region from display pixels to recording pixels
                float scaleX = (float) screenRecordingService.screenWidth / displayWidth;
                float scaleY = (float) screenRecordingService.screenHeight / displayHeight;
                // Example: display 1080 x 2400 and recording 720 x 1600 give scaleX 0.667. Then
                // left 300 maps to 200, and right 900 maps to 600.
                int scaledLeft = Math.round(left * scaleX);
                int scaledTop = Math.round(top * scaleY);
                int scaledRight = Math.round(right * scaleX);
                int scaledBottom = Math.round(bottom * scaleY);
                // Left and top are clamped inside the recording. Right and bottom are kept at
                // least one pixel past them and no further than the recording edge.
                int cropLeft = Math.max(0, Math.min(scaledLeft, screenRecordingService.screenWidth - 1));
                int cropTop = Math.max(0, Math.min(scaledTop, screenRecordingService.screenHeight - 1));
                int cropRight = Math.max(cropLeft + 1, Math.min(scaledRight, screenRecordingService.screenWidth));
                int cropBottom = Math.max(cropTop + 1, Math.min(scaledBottom, screenRecordingService.screenHeight));
                // Crop size is rounded down to an even value, at least 2
                int cropWidth = Math.max(2, (cropRight - cropLeft) & (-2));
                // Example: a 401-pixel span becomes 401 & -2 = 400, and a 1-pixel span becomes 0,
                // which is raised to 2.
                int cropHeight = Math.max(2, (cropBottom - cropTop) & (-2));
                RegionCropRenderer regionCropRenderer = screenRecordingService.regionCropRenderer;
                // A null renderer means the recording has no crop stage, so the region cannot
                // change live and a toast is shown instead.
                if (regionCropRenderer != null && cropWidth > 0 && cropHeight > 0) {
                    regionCropRenderer.setRegion(cropLeft, cropTop, cropWidth, cropHeight);
                    // Kept as the crop that ServiceTickTask 5 restores when the screen turns back.
                    screenRecordingService.regionX = cropLeft;
                    screenRecordingService.regionY = cropTop;
                    screenRecordingService.regionWidth = cropWidth;
                    screenRecordingService.regionHeight = cropHeight;
                    // The unscaled display-pixel rectangle is kept alongside the recording-pixel
                    // crop.
                    screenRecordingService.regionScreenX = left;
                    screenRecordingService.regionScreenY = top;
                    screenRecordingService.regionScreenWidth = regionWidth;
                    screenRecordingService.regionScreenHeight = regionHeight;
                    screenRecordingService.regionBorder = showOverlay;
                    // The border is removed and then shown again, so it is rebuilt for the new
                    // rectangle and the new regionBorder value.
                    screenRecordingService.removeRegionBorder();
                    screenRecordingService.showRegionBorder();
                    screenRecordingService.bringOverlaysToFront();
                    return;
                }
                Log.i("ScreenRecordingService", "Live region update ignored (no GL crop stage - recording started full-screen).");
                Toast.makeText(screenRecordingService.getApplicationContext(), screenRecordingService.getString(2131559098), Toast.LENGTH_LONG).show();
                return;
            case 4:
                screenRecordingService.hideFloatieAfterPreview();
                return;
            case 5:
                Toast.makeText(screenRecordingService, screenRecordingService.getString(2131559064), Toast.LENGTH_LONG).show();
                return;
            case 6:
                Toast.makeText(screenRecordingService.getApplicationContext(), screenRecordingService.getString(2131559043), Toast.LENGTH_LONG).show();
                return;
            case 7:
                int hasStopReason;
                // stopReason 0 means a normal stop. Values 1 and 2 have their own messages, and
                // any other non-zero value shares one message.
                if (screenRecordingService.stopReason != 0) {
                    hasStopReason = 1;
                } else {
                    hasStopReason = 0;
                }
                Context applicationContext = screenRecordingService.getApplicationContext();
                int messageId;
                if (hasStopReason != 0) {
                    int stopReason = screenRecordingService.stopReason;
                    if (stopReason != 1) {
                        if (stopReason != 2) {
                            messageId = 2131559094;
                        } else {
                            messageId = 2131559111;
                        }
                    } else {
                        messageId = 2131559112;
                    }
                } else {
                    messageId = 2131558978;
                }
                // The toast is long only when there is a stop reason
                Toast.makeText(applicationContext, screenRecordingService.getString(messageId), hasStopReason).show();
                screenRecordingService.vibratePulse();
                // While starting is true the service is kept alive, because a new recording is on
                // its way.
                if (!screenRecordingService.starting) {
                    screenRecordingService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    screenRecordingService.stopSelf();
                }
                // startIntent is taken and cleared before posting, so it is handed on only once.
                // It is delivered 500 ms later as TaskRunnable kind 17.
                Intent nextIntent = screenRecordingService.startIntent;
                screenRecordingService.startIntent = null;
                if (nextIntent != null) {
                    screenRecordingService.uiHandler.postDelayed(new TaskRunnable(screenRecordingService.getApplicationContext(), 17, nextIntent), 500L);
                    return;
                }
                return;
            case 8:
                // Kind 8 needs both the stats layout and the floating view.
                if (screenRecordingService.floatieStatsLayout != null && screenRecordingService.floatieView != null) {
                    // When the window expands, the stats are refreshed before the layout update,
                    // so the new size includes current values.
                    screenRecordingService.floatieExpanded = !screenRecordingService.floatieExpanded;
                    screenRecordingService.floatieStatsLayout.setVisibility(screenRecordingService.floatieExpanded ? View.VISIBLE : View.GONE);
                    if (screenRecordingService.floatieExpanded) {
                        screenRecordingService.updateRecordingStats();
                    }
                    try {
                        // Any exception from updateViewLayout is swallowed, so the layout refresh
                        // below still runs.
                        screenRecordingService.windowManager.updateViewLayout(screenRecordingService.floatieView, (WindowManager.LayoutParams) screenRecordingService.floatieView.getLayoutParams());
                    } catch (Exception ignored) {
                    }
                    screenRecordingService.postLayoutRefresh(screenRecordingService.floatieView);
                    return;
                }
                return;
            case 9:
                screenRecordingService.resumeRecording();
                return;
            case 10:
                // The flag is cleared before resuming.
                screenRecordingService.pausedForMaskEditor = false;
                screenRecordingService.resumeRecording();
                return;
            case 11:
                // The same size is passed for both dimensions, which keeps the facecam transform
                // square.
                int facecamSize = screenRecordingService.getFacecamSize();
                screenRecordingService.updateFacecamTransform(facecamSize, facecamSize);
                return;
            case 12:
                // Acts only while facecamView is set. It records the issue, shows a toast and
                // turns the facecam off.
                if (screenRecordingService.facecamView != null) {
                    screenRecordingService.recordIssue("facecam unavailable", 2);
                    Toast.makeText(screenRecordingService, screenRecordingService.getString(2131559047), Toast.LENGTH_LONG).show();
                    screenRecordingService.setFacecamEnabled(false);
                    return;
                }
                return;
            case 13: {
                Handler frontHandler = screenRecordingService.uiHandler;
                // Cleared first because this run is the timeout that was stored there.
                screenRecordingService.facecamOpenTimeout = null;
                if (screenRecordingService.facecamStarted && screenRecordingService.facecamSurfaceTexture != null) {
                    // frontFacecamLastFrameTime holds the time this check counts from. It is reset after
                    // every reopen below.
                    long elapsed = SystemClock.elapsedRealtime() - screenRecordingService.frontFacecamLastFrameTime;
                    // Example: 3500 ms with no frame and 0 retries leads to retry 1, a reopen, and
                    // a new check 3000 ms later. A third stall after two retries posts kind 12.
                    // Under 3000 ms the method returns without rescheduling, so watching stops
                    // until kind 13 is posted again.
                    if (elapsed >= 3000) {
                        int retries = screenRecordingService.frontFacecamReopenAttempts;
                        if (retries >= 2) {
                            Log.w("ScreenRecordingService", "Face cam: still no frames after " + screenRecordingService.frontFacecamReopenAttempts + " retries - giving up.");
                            frontHandler.post(new ServiceActionTask(screenRecordingService, 12));
                            return;
                        }
                        screenRecordingService.frontFacecamReopenAttempts = retries + 1;
                        Log.w("ScreenRecordingService", R6.s(elapsed, "Face cam: no frames in ", "ms - closing + reopening camera (retry ").append(screenRecordingService.frontFacecamReopenAttempts).append("/2).").toString());
                        // The session is closed before the device. Close errors are ignored, and
                        // both fields are nulled either way before the camera is reopened.
                        CameraCaptureSession cameraCaptureSession = screenRecordingService.facecamSession;
                        if (cameraCaptureSession != null) {
                            try {
                                cameraCaptureSession.close();
                            } catch (Exception ignored) {
                            }
                            screenRecordingService.facecamSession = null;
                        }
                        CameraDevice cameraDevice = screenRecordingService.facecamDevice;
                        if (cameraDevice != null) {
                            try {
                                cameraDevice.close();
                            } catch (Exception ignored) {
                            }
                            screenRecordingService.facecamDevice = null;
                        }
                        SurfaceTexture surfaceTexture = screenRecordingService.facecamSurfaceTexture;
                        if (surfaceTexture != null) {
                            screenRecordingService.openFrontCamera(surfaceTexture);
                            // Whatever timeout is in facecamOpenTimeout once openFrontCamera
                            // returns is unposted and replaced, so only the one posted below stays
                            // pending from here.
                            ServiceActionTask pendingTimeout = screenRecordingService.facecamOpenTimeout;
                            if (pendingTimeout != null) {
                                frontHandler.removeCallbacks(pendingTimeout);
                                screenRecordingService.facecamOpenTimeout = null;
                            }
                            // The 3-second window restarts at the reopen, not at the last frame.
                            screenRecordingService.frontFacecamLastFrameTime = SystemClock.elapsedRealtime();
                            ServiceActionTask timeout = new ServiceActionTask(screenRecordingService, 13);
                            screenRecordingService.facecamOpenTimeout = timeout;
                            frontHandler.postDelayed(timeout, 3000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 14: {
                Handler backHandler = screenRecordingService.uiHandler;
                screenRecordingService.backFacecamOpenTimeout = null;
                // Mirrors kind 13 for the back camera, gated on backFacecamShown. Giving up posts
                // ServiceRecoveryTask kind 0 instead of kind 12.
                if (screenRecordingService.backFacecamShown && screenRecordingService.backSurfaceTexture != null) {
                    long elapsed = SystemClock.elapsedRealtime() - screenRecordingService.backFacecamLastFrameTime;
                    if (elapsed >= 3000) {
                        int retries = screenRecordingService.backFacecamReopenAttempts;
                        if (retries >= 2) {
                            Log.w("ScreenRecordingService", "Dual back cam: still no frames after " + screenRecordingService.backFacecamReopenAttempts + " retries - giving up.");
                            backHandler.post(new ServiceRecoveryTask(screenRecordingService, 0));
                            return;
                        }
                        screenRecordingService.backFacecamReopenAttempts = retries + 1;
                        Log.w("ScreenRecordingService", R6.s(elapsed, "Dual back cam: no frames in ", "ms - reopening (retry ").append(screenRecordingService.backFacecamReopenAttempts).append("/2).").toString());
                        CameraCaptureSession cameraCaptureSession = screenRecordingService.backFacecamSession;
                        if (cameraCaptureSession != null) {
                            try {
                                cameraCaptureSession.close();
                            } catch (Exception ignored) {
                            }
                            screenRecordingService.backFacecamSession = null;
                        }
                        CameraDevice cameraDevice = screenRecordingService.backFacecamDevice;
                        if (cameraDevice != null) {
                            try {
                                cameraDevice.close();
                            } catch (Exception ignored) {
                            }
                            screenRecordingService.backFacecamDevice = null;
                        }
                        SurfaceTexture surfaceTexture = screenRecordingService.backSurfaceTexture;
                        if (surfaceTexture != null) {
                            screenRecordingService.openBackCamera(surfaceTexture);
                            ServiceActionTask pendingTimeout = screenRecordingService.backFacecamOpenTimeout;
                            if (pendingTimeout != null) {
                                backHandler.removeCallbacks(pendingTimeout);
                                screenRecordingService.backFacecamOpenTimeout = null;
                            }
                            screenRecordingService.backFacecamLastFrameTime = SystemClock.elapsedRealtime();
                            ServiceActionTask timeout = new ServiceActionTask(screenRecordingService, 14);
                            screenRecordingService.backFacecamOpenTimeout = timeout;
                            backHandler.postDelayed(timeout, 3000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 15:
                int backBubbleSize = screenRecordingService.getBackBubbleSize();
                screenRecordingService.updateBackTransform(backBubbleSize, backBubbleSize);
                return;
            case 16:
                Intent editorIntent = new Intent(screenRecordingService, PrivacyMasksActivity.class);
                // The extra is passed to PrivacyMasksActivity as is.
                editorIntent.putExtra("in_recording_edit", true);
                // A failed editor launch restores the masks and overlays as they were before, and
                // resumes if the tap that opened the editor paused the recording.
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    // On success maskEditorOpen is not changed here. Kind 1 later depends on it
                    // being set.
                    screenRecordingService.startActivity(editorIntent);
                    return;
                } catch (Exception e) {
                    Log.w("ScreenRecordingService", "Could not launch privacy-masks editor from floatie", e);
                    // Cleared so that a later kind 1 finds the editor closed and does nothing.
                    screenRecordingService.maskEditorOpen = false;
                    screenRecordingService.addPrivacyMaskViews();
                    screenRecordingService.bringOverlaysToFront();
                    if (screenRecordingService.pausedForMaskEditor) {
                        screenRecordingService.resumeRecording();
                        return;
                    }
                    return;
                }
            case 17:
                // The request flag is cleared whether or not a screenshot can be made. A
                // screenshot needs the key frame that drainVideoEncoder stores.
                screenRecordingService.screenshotRequested = false;
                if (screenRecordingService.lastKeyFrame != null) {
                    screenRecordingService.takeScreenshot();
                    return;
                } else {
                    Toast.makeText(screenRecordingService.getApplicationContext(), screenRecordingService.getString(2131559107), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 18:
                // Both the instance flag and the static flag are set. The encoder loops read the
                // instance flag and stop writing samples and frames.
                screenRecordingService.paused = true;
                ScreenRecordingService.recordingPaused = true;
                RecordingUtils.logEventWithoutParams("recording_paused");
                // Elapsed time is sent as 0 with the paused state.
                screenRecordingService.broadcastState(0L, "paused", "Recording is paused.", null);
                screenRecordingService.postNotification();
                screenRecordingService.updateRecordIcons();
                return;
            case 19:
                screenRecordingService.broadcastState(0L, "error", "Pause is not available on this device.", null);
                return;
            case 20:
                // Turns the facecam on when no facecam view exists, and off otherwise.
                screenRecordingService.setFacecamEnabled(screenRecordingService.facecamView == null);
                return;
            case 21:
                Toast.makeText(screenRecordingService.getApplicationContext(), screenRecordingService.getString(2131559100), Toast.LENGTH_LONG).show();
                return;
            case 22:
                Toast.makeText(screenRecordingService, screenRecordingService.getString(2131559059), Toast.LENGTH_LONG).show();
                return;
            case 23:
                // Kind 23 stops with true. Kind 27 below stops with false after the duration limit
                // is hit.
                screenRecordingService.stopRecording(true);
                return;
            case 24:
                screenRecordingService.paused = false;
                ScreenRecordingService.recordingPaused = false;
                // The max-duration timer is rescheduled only when a limit is set and time remains
                // on it.
                if (screenRecordingService.maxDurationMs > 0) {
                    long remaining = screenRecordingService.maxDurationRemainingMs;
                    if (remaining > 0) {
                        screenRecordingService.scheduleMaxDuration(remaining);
                    }
                }
                RecordingUtils.logEventWithoutParams("recording_resumed");
                // The elapsed time without the pauses goes along, so the screens' clocks leave them out too.
                screenRecordingService.broadcastState(screenRecordingService.getElapsedMs(), "resumed", "Recording resumed.", null);
                screenRecordingService.postNotification();
                screenRecordingService.updateRecordIcons();
                return;
            case 25:
                screenRecordingService.broadcastState(0L, "error", "Resume is not available on this device.", null);
                return;
            case 26:
                screenRecordingService.toggleFacecamLens();
                return;
            case 27:
                Toast.makeText(screenRecordingService, screenRecordingService.getString(2131559024), Toast.LENGTH_LONG).show();
                RecordingUtils.logEventWithoutParams("hit_duration_limit");
                screenRecordingService.stopRecording(false);
                return;
            case 28:
                drainVideoEncoder();
                return;
            default:
                // Each 4096-byte buffer is allocated once, only for a source present when the loop
                // starts.
                AudioRecord micRecord = screenRecordingService.micRecord;
                byte[] micBuffer;
                if (micRecord != null) {
                    micBuffer = new byte[4096];
                } else {
                    micBuffer = null;
                }
                AudioRecord systemRecord = screenRecordingService.systemAudioRecord;
                byte[] systemBuffer;
                if (systemRecord != null) {
                    systemBuffer = new byte[4096];
                } else {
                    systemBuffer = null;
                }
                boolean bothSources = micRecord != null && systemRecord != null;
                // A mix buffer is needed only when both sources exist.
                byte[] mixBuffer = bothSources ? new byte[4096] : null;
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                // Starting at -1 lets the first chunk keep a timestamp of 0.
                long lastPts = -1;
                try {
                    while (screenRecordingService.encodersRunning) {
                        AudioRecord currentMic = screenRecordingService.micRecord;
                        int micRead;
                        if (currentMic != null) {
                            // Reads block. encodersRunning is checked again after
                            // each read because a stop may arrive while a read is blocked.
                            micRead = currentMic.read(micBuffer, 0, 4096, AudioRecord.READ_BLOCKING);
                        } else {
                            micRead = 0;
                        }
                        // A stop that arrives during the microphone read ends the loop without the
                        // chunk being encoded.
                        if (screenRecordingService.encodersRunning) {
                            if (micRead > 0) {
                                // Gain is applied only when it differs from 1.0, so unity gain
                                // leaves samples untouched.
                                float micGain = screenRecordingService.micGain;
                                if (micGain != 1.0f) {
                                    ScreenRecordingService.applyGainPcm16(micBuffer, micRead, micGain);
                                }
                            }
                            AudioRecord currentSystem = screenRecordingService.systemAudioRecord;
                            int systemRead = currentSystem != null ? currentSystem.read(systemBuffer, 0, 4096, AudioRecord.READ_BLOCKING) : 0;
                            if (!screenRecordingService.encodersRunning) {
                                break;
                            }
                            if (systemRead > 0) {
                                float systemGain = screenRecordingService.systemAudioGain;
                                if (systemGain != 1.0f) {
                                    ScreenRecordingService.applyGainPcm16(systemBuffer, systemRead, systemGain);
                                }
                            }
                            // The peak is the larger of the two sources' peaks.
                            int peak = 0;
                            if (micRead > 0) {
                                peak = Math.max(0, ScreenRecordingService.peakAmplitude(micRead, micBuffer));
                            }
                            if (systemRead > 0) {
                                peak = Math.max(peak, ScreenRecordingService.peakAmplitude(systemRead, systemBuffer));
                            }
                            // Report the audio level at most every 100 ms
                            long now = SystemClock.elapsedRealtime();
                            if (now - screenRecordingService.lastAudioLevelReportMs >= 100) {
                                screenRecordingService.lastAudioLevelReportMs = now;
                                // Example: peak 16384 gives 16384 * 100 / 32768 = 50. Only a peak
                                // of 32768 reaches 100.
                                int level = Math.min(100, (peak * 100) / 32768);
                                Intent levelIntent = new Intent("de.zallarex.screen.recording.app.ACTION_STATE");
                                levelIntent.putExtra("state", "audio_level");
                                levelIntent.putExtra("audio_level", level);
                                levelIntent.setPackage(screenRecordingService.getPackageName());
                                screenRecordingService.sendBroadcast(levelIntent);
                                if (screenRecordingService.floatieExpanded) {
                                    // The floating window's level is updated only while it is
                                    // expanded.
                                    screenRecordingService.uiHandler.post(new ServiceUiTask(screenRecordingService, level, 0));
                                }
                            }
                            // When neither source returned data, whether empty or an error code,
                            // the encoder output is drained and the loop ends. The finally block
                            // then sends end of stream.
                            if (micRead <= 0 && systemRead <= 0) {
                                screenRecordingService.drainAudioEncoder(audioInfo);
                                break;
                            } else if (screenRecordingService.paused) {
                                screenRecordingService.drainAudioEncoder(audioInfo);
                            } else {
                                byte[] buffer;
                                // Muting silences the microphone only: system audio, when read, is
                                // kept. Without it the chunk becomes silence of the microphone's
                                // read length instead of being skipped. This keeps audio time running.
                                if (screenRecordingService.micMuted && systemRead > 0) {
                                    micRead = systemRead;
                                    buffer = systemBuffer;
                                } else if (screenRecordingService.micMuted) {
                                    Arrays.fill(micBuffer, 0, micRead, (byte) 0);
                                    buffer = micBuffer;
                                } else if (micRead > 0 && systemRead > 0) {
                                    // Mix both 16-bit little-endian sources with clipping
                                    int mixLength = Math.min(micRead, systemRead);
                                    for (int i = 0; i < mixLength; i += 2) {
                                        int sample = (short) ((micBuffer[i] & 255) | (micBuffer[i + 1] << 8)) + ((short) ((systemBuffer[i] & 255) | (systemBuffer[i + 1] << 8)));
                                        if (sample > 32767) {
                                            sample = 32767;
                                        }
                                        if (sample < -32768) {
                                            sample = -32768;
                                        }
                                        mixBuffer[i] = (byte) (sample & 255);
                                        mixBuffer[i + 1] = (byte) ((sample >> 8) & 255);
                                    }
                                    micRead = mixLength;
                                    buffer = mixBuffer;
                                } else if (micRead > 0) {
                                    buffer = micBuffer;
                                } else {
                                    micRead = systemRead;
                                    buffer = systemBuffer;
                                }
                                // Presentation time of the first sample in this chunk (4 bytes per frame at 44.1 kHz)
                                long chunkDurationUs = micRead / 4L * 1000000L / 44100L;
                                // The clock is read after the reads finish, so subtracting the
                                // chunk duration dates the chunk to its first sample.
                                long captureUs = System.nanoTime() / 1000L - chunkDurationUs;
                                // The base timestamp and the total paused time are removed, so the
                                // audio timeline runs on across pauses.
                                long pts = captureUs - screenRecordingService.getBaseTimestamp(captureUs) - screenRecordingService.pauseOffsetUs;
                                if (pts < 0) {
                                    pts = 0;
                                }
                                // Timestamps must strictly increase. For example, lastPts 5000 and
                                // a computed 4990 become 5001.
                                if (pts <= lastPts) {
                                    pts = 1 + lastPts;
                                }
                                // Waits up to 10 ms for an input buffer. If none is free, the
                                // chunk is dropped, but lastPts still advances.
                                int inputIndex = screenRecordingService.audioEncoder.dequeueInputBuffer(10000L);
                                if (inputIndex >= 0) {
                                    ByteBuffer inputBuffer = screenRecordingService.audioEncoder.getInputBuffer(inputIndex);
                                    if (inputBuffer != null) {
                                        inputBuffer.clear();
                                        inputBuffer.put(buffer, 0, micRead);
                                        screenRecordingService.audioEncoder.queueInputBuffer(inputIndex, 0, micRead, pts, 0);
                                    }
                                }
                                screenRecordingService.drainAudioEncoder(audioInfo);
                                lastPts = pts;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the loop, and the finally block still tries to send end
                    // of stream.
                    Log.w("ScreenRecordingService", "Audio encode thread error", e);
                } finally {
                    // Signal end of stream to the audio encoder
                    try {
                        // Waits up to 100 ms for an input buffer. If none comes, end of stream is
                        // not queued, and errors here are ignored.
                        int endIndex = screenRecordingService.audioEncoder.dequeueInputBuffer(100000L);
                        if (endIndex >= 0) {
                            screenRecordingService.audioEncoder.queueInputBuffer(endIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            screenRecordingService.drainAudioEncoder(audioInfo);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
