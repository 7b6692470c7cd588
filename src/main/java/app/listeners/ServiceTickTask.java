/*
 * Performs periodic and one-shot chores for ScreenRecordingService, chosen by kind. Kind 1 counts
 * down the start delay once per second and hands the pending start intent to the control handler
 * at zero. Kinds 2 and 3 repost themselves on the UI handler every 10 s and every 1 s: one watches
 * free storage and the video drain, the other updates the floatie timer. Kinds 4 and 5 react to
 * orientation by reloading privacy masks or switching the region crop. Kind 0 animates the
 * countdown text away, and the default kind repositions the face cam overlay.
 */
package app.listeners;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.TaskRunnable;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class ServiceTickTask implements Runnable {
	public final int kind;
	public final ScreenRecordingService service;

	public ServiceTickTask(ScreenRecordingService service, int kind) {
		this.kind = kind;
		this.service = service;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				View view = this.service.countdownText;
				if (view != null) {
					// Grows to 1.3 times its size while fading out over 340 ms; the view itself is
					// not removed here.
					view.animate().scaleX(1.3f).scaleY(1.3f).alpha(0.0f).setDuration(340L).setInterpolator(new AccelerateInterpolator()).start();
					return;
				}
				return;
			case 1:
				ScreenRecordingService screenRecordingService = this.service;
				// Decrements before showing. With countdownRemaining 3, the ticks show 2 and then
				// 1, and the third tick reaches 0 and starts recording.
				int remaining = screenRecordingService.countdownRemaining - 1;
				screenRecordingService.countdownRemaining = remaining;
				if (remaining > 0) {
					NotificationManager notificationManager = (NotificationManager) screenRecordingService.getSystemService(Context.NOTIFICATION_SERVICE);
					if (notificationManager != null) {
						// Notification id 2001 is reused, so each tick replaces the previous
						// countdown notification.
						notificationManager.notify(2001, screenRecordingService.buildCountdownNotification(remaining));
					}
					screenRecordingService.broadcastCountdown(screenRecordingService.countdownRemaining);
					screenRecordingService.showCountdown(screenRecordingService.countdownRemaining);
					// Reposts this same task, so the chain goes on only while the remaining count
					// stays positive.
					this.service.countdownHandler.postDelayed(this, 1000L);
					return;
				}
				screenRecordingService.broadcastCountdown(0);
				this.service.cancelToast();
				this.service.removeCountdownOverlay();
				Intent startIntent = screenRecordingService.pendingStartIntent;
				// The intent is taken and cleared in one step, so a later zero tick finds null and
				// does not start again.
				screenRecordingService.pendingStartIntent = null;
				if (startIntent != null) {
					screenRecordingService.starting = true;
					this.service.controlHandler.post(new TaskRunnable(this, 19, startIntent));
					return;
				}
				return;
			case 2:
				// Ends the watchdog chain without reposting once recording is inactive or a stop
				// is already underway.
				if (!ScreenRecordingService.recordingActive || this.service.stopping) {
					return;
				}
				// Running encoders with a video thread but a cleared drain flag count as a dead
				// drain, so recording stops with stopReason 3.
				if (this.service.encodersRunning && this.service.videoThread != null && !this.service.videoDrainRunning) {
					Log.w("ScreenRecordingService", "Video drain thread is gone - stopping and saving.");
					this.service.stopReason = 3;
					this.service.stopRecording(false);
					return;
				}
				Uri outputUri = this.service.outputUri;
				String volumeRoot = null;
				// Starts at Long.MAX_VALUE, so a failed StatFs call neither warns nor stops.
				long availableBytes = Long.MAX_VALUE;
				if (outputUri != null && "file".equalsIgnoreCase(outputUri.getScheme())) {
					String path = this.service.outputUri.getPath();
					if (path != null) {
						File file = new File(path);
						// walk up to the volume root directly below /storage
						while (true) {
							// Example: /storage/emulated/0/Movies/a.mp4 climbs until the parent is
							// /storage, giving volumeRoot /storage/emulated. A path with no
							// /storage ancestor reaches the root and leaves volumeRoot null.
							File parentFile = file.getParentFile();
							if (parentFile == null) {
								break;
							} else if ("/storage".equals(parentFile.getAbsolutePath())) {
								volumeRoot = file.getAbsolutePath();
								break;
							} else {
								file = parentFile;
							}
						}
					}
					if (volumeRoot != null) {
						try {
							availableBytes = new StatFs(volumeRoot).getAvailableBytes();
						} catch (Exception unused) {
						}
					} else {
						// A file path outside /storage is measured on the data partition instead.
						String dataPath = Environment.getDataDirectory().getPath();
						try {
							availableBytes = new StatFs(dataPath).getAvailableBytes();
						} catch (Exception unused) {
						}
					}
				} else {
					// Non-file URIs, such as content URIs, and a null URI are also measured on the
					// data partition.
					String dataPath = Environment.getDataDirectory().getPath();
					try {
						availableBytes = new StatFs(dataPath).getAvailableBytes();
					} catch (Exception unused) {
					}
				}
				// 314572800 bytes is 300 MiB; lowStorageWarned keeps this to a single toast.
				if (!this.service.lowStorageWarned && availableBytes < 314572800) {
					this.service.lowStorageWarned = true;
					Toast.makeText(this.service.getApplicationContext(), this.service.getString(2131559113), Toast.LENGTH_LONG).show();
				}
				// 125829120 bytes is 120 MiB, below the 300 MiB warning level, so the warning
				// comes before the forced stop. The stop uses stopReason 1 and ends the chain.
				if (availableBytes < 125829120) {
					Log.w("ScreenRecordingService", "Free space down to " + availableBytes + " bytes - stopping and saving the recording.");
					this.service.stopReason = 1;
					this.service.stopRecording(false);
					return;
				}
				// Free space is checked again every 10 seconds while recording continues.
				this.service.uiHandler.postDelayed(this, 10000L);
				return;
			case 3:
				// Example: 125000 ms gives 125 s, shown as 02:05. Minutes do not wrap at an hour,
				// so 6000 s shows 100:00.
				long elapsedSeconds = this.service.getElapsedMs() / 1000;
				String timeText = String.format(Locale.getDefault(), "%02d:%02d", Long.valueOf(elapsedSeconds / 60), Long.valueOf(elapsedSeconds % 60));
				TextView statusText = this.service.floatieStatusText;
				if (statusText != null) {
					statusText.setText(timeText);
				}
				TextView timerText = this.service.floatieTimerText;
				if (timerText != null) {
					timerText.setText(timeText);
				}
				// Detailed stats refresh only while the floatie is expanded; the timer labels
				// update either way.
				if (this.service.floatieExpanded) {
					this.service.updateRecordingStats();
				}
				this.service.uiHandler.postDelayed(this, 1000L);
				return;
			case 4:
				ScreenRecordingService screenRecordingService5 = this.service;
				if (!ScreenRecordingService.recordingActive) {
					return;
				}
				boolean isLandscapeDisplay = RecordingUtils.isLandscapeDisplay(screenRecordingService5);
				// Acts only when the orientation flag differs from masksLandscape or the masks
				// are marked dirty.
				if (isLandscapeDisplay == screenRecordingService5.masksLandscape && !screenRecordingService5.masksDirty) {
					return;
				}
				// Masks are loaded for the current orientation from the app's shared preferences.
				ArrayList masks = RecordingUtils.loadPrivacyMasks(screenRecordingService5.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE), isLandscapeDisplay);
				// With no masks for the new orientation, recording is paused once and masksDirty
				// is set; later empty loads return without pausing or a toast. masksLandscape is
				// not updated, so later calls keep rechecking.
				if (masks.isEmpty()) {
					if (screenRecordingService5.masksDirty) {
						return;
					}
					screenRecordingService5.masksDirty = true;
					screenRecordingService5.pauseRecording();
					Toast.makeText(screenRecordingService5, screenRecordingService5.getString(isLandscapeDisplay ? 2131559066 : 2131559067), Toast.LENGTH_LONG).show();
					return;
				}
				screenRecordingService5.privacyMasks = masks;
				screenRecordingService5.masksLandscape = isLandscapeDisplay;
				// Old mask views are removed before the new ones are added, and then all overlays
				// are raised above them.
				screenRecordingService5.removePrivacyMasks();
				screenRecordingService5.addPrivacyMaskViews();
				screenRecordingService5.bringOverlaysToFront();
				// Only a pause caused by missing masks is undone here, by clearing masksDirty and
				// resuming.
				if (!screenRecordingService5.masksDirty) {
					return;
				}
				screenRecordingService5.masksDirty = false;
				screenRecordingService5.resumeRecording();
				Toast.makeText(screenRecordingService5, screenRecordingService5.getString(2131559065), Toast.LENGTH_LONG).show();
				return;
			case 5:
				ScreenRecordingService screenRecordingService6 = this.service;
				// Skipped when there is no crop renderer or cachedRotation is negative.
				if (screenRecordingService6.regionCropRenderer == null || screenRecordingService6.cachedRotation < 0) {
					return;
				}
				boolean rotationMismatch = screenRecordingService6.getDisplayRotation() != screenRecordingService6.cachedRotation;
				// Acts only when the mismatch state changes, so repeated calls with the same
				// rotation do nothing.
				if (rotationMismatch == screenRecordingService6.rotationMismatch) {
					return;
				}
				screenRecordingService6.rotationMismatch = rotationMismatch;
				int[] crop = null;
				if (rotationMismatch) {
					if (screenRecordingService6.screenWidth > 0 && screenRecordingService6.screenHeight > 0) {
						DisplayMetrics displayMetrics = new DisplayMetrics();
						try {
							screenRecordingService6.ensureWindowManager();
							screenRecordingService6.windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
							int displayWidth = displayMetrics.widthPixels;
							int displayHeight = displayMetrics.heightPixels;
							if (displayWidth > 0 && displayHeight > 0) {
								// fit the current display's aspect ratio into the screen size
								int fitHeight = screenRecordingService6.screenHeight;
								int fitWidth = screenRecordingService6.screenWidth;
								long displayCross = (long) displayWidth * fitHeight;
								long screenCross = (long) fitWidth * displayHeight;
								if (displayCross > screenCross) {
									// Example: screen 1080x1920 and display 1920x1080 give 3686400
									// > 1166400, so fitHeight = round(1080*1080/1920) = 608 and
									// the crop is x 0, y 656, size 1080x608.
									fitHeight = Math.max(1, Math.round((float) fitWidth * displayHeight / displayWidth));
								} else if (displayCross < screenCross) {
									// A display narrower in ratio than the screen shrinks the
									// width instead; equal ratios keep the full screen size.
									fitWidth = Math.max(1, Math.round((float) fitHeight * displayWidth / displayHeight));
								}
								crop = new int[4];
								// The min calls keep the crop inside the screen size, and centring
								// splits the leftover evenly with integer division.
								int cropWidth = Math.min(fitWidth, screenRecordingService6.screenWidth);
								int cropHeight = Math.min(fitHeight, screenRecordingService6.screenHeight);
								crop[0] = (screenRecordingService6.screenWidth - cropWidth) / 2;
								crop[1] = (screenRecordingService6.screenHeight - cropHeight) / 2;
								crop[2] = cropWidth;
								crop[3] = cropHeight;
							}
						} catch (Exception unused2) {
						}
					}
					if (crop != null) {
						screenRecordingService6.regionCropRenderer.setRegion(crop[0], crop[1], crop[2], crop[3]);
					} else {
						// Unknown screen size, zero metrics or a thrown exception fall back to
						// cropping the whole screen.
						screenRecordingService6.regionCropRenderer.setRegion(0, 0, screenRecordingService6.screenWidth, screenRecordingService6.screenHeight);
					}
					// The region border is hidden while the crop no longer matches the chosen
					// region.
					screenRecordingService6.removeRegionBorder();
					Toast.makeText(screenRecordingService6, screenRecordingService6.getString(2131559099), Toast.LENGTH_LONG).show();
					return;
				}
				// Once the rotation matches cachedRotation again, the user's region and its border
				// are restored.
				screenRecordingService6.regionCropRenderer.setRegion(screenRecordingService6.regionX, screenRecordingService6.regionY, screenRecordingService6.regionWidth, screenRecordingService6.regionHeight);
				screenRecordingService6.showRegionBorder();
				screenRecordingService6.bringOverlaysToFront();
				return;
			default:
				ScreenRecordingService screenRecordingService7 = this.service;
				View facecamView = screenRecordingService7.facecamView;
				if (facecamView != null && screenRecordingService7.windowManager != null) {
					try {
						WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) facecamView.getLayoutParams();
						// A snapped cam moves to the service's computed position; a free one is
						// clamped from its current x and y.
						int[] position = screenRecordingService7.facecamSnapped ? screenRecordingService7.getFacecamPosition() : screenRecordingService7.clampFacecamPosition(layoutParams.x, layoutParams.y);
						layoutParams.x = position[0];
						layoutParams.y = position[1];
						screenRecordingService7.windowManager.updateViewLayout(screenRecordingService7.facecamView, layoutParams);
						// Keeps the in-memory saved position equal to the applied layout.
						int[] savedPosition = screenRecordingService7.savedFacecamPos;
						if (savedPosition != null) {
							savedPosition[0] = layoutParams.x;
							savedPosition[1] = layoutParams.y;
						}
						if (!screenRecordingService7.facecamSnapped) {
							// Only a free position is written through saveFacecamPosition.
							screenRecordingService7.saveFacecamPosition(layoutParams.x, layoutParams.y, false);
						}
					} catch (Exception unused3) {
					}
					// The square transform is refreshed even when the layout update above threw.
					int facecamSize = screenRecordingService7.getFacecamSize();
					screenRecordingService7.updateFacecamTransform(facecamSize, facecamSize);
					return;
				}
				return;
		}
	}
}
