/*
 * Dispatches every tap from the main screen's buttons through one listener whose action code,
 * fixed at construction, picks a branch in onClick. The target is cast to MainActivity for codes 0
 * to 6 and to ActivityHolder for any other code, so a code paired with the wrong target fails with
 * ClassCastException only when clicked. Each branch reads and writes MainActivity fields directly
 * and hands the real work to its methods: sending STOP, PAUSE or RESUME to the recording service,
 * requesting permissions, or driving the preview MediaPlayer and its progress ticker on the main
 * handler.
 */
package app.listeners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import app.state.RecordingState;
import app.billing.IapManager;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import ui.ActivityHolder;

/**
 * Handles taps on the main screen's buttons. A single listener covers
 * all of them, selected by a kind:
 *  - 0 : onboarding "next" button (advances the current step or asks for the
 *        permission that step needs)
 *  - 1 : record button (starts a recording or stops an active one)
 *  - 2 : pause button (stops, pauses or resumes the recording)
 *  - 3 : settings button (shows the settings screen)
 *  - 4 : play button (play/pause toggle of the preview MediaPlayer)
 *  - 5 : reset button (clears recording state)
 *  - 6 : show-touches row (syncs the checkbox with the system show_touches setting)
 *  - other : finishes the holder's activity
 */
public final class MainButtonClickListener implements View.OnClickListener {

    public static final int KIND_INTRO_NAVIGATE = 0;
    public static final int KIND_RECORD = 1;
    public static final int KIND_PAUSE = 2;
    public static final int KIND_SETTINGS = 3;
    public static final int KIND_PLAY_TOGGLE = 4;
    public static final int KIND_RESET = 5;
    public static final int KIND_TOUCH_TOGGLE = 6;

    /**
     * Selects the switch branch in onClick; any value outside 0 to 6 falls to the default branch.
     */
    public final int action;
    /**
     * A MainActivity for codes 0 to 6 and an ActivityHolder otherwise; it is cast on every click,
     * not checked at construction.
     */
    public final Object target;

    public MainButtonClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        Object target = this.target;
        switch (action) {
            case KIND_INTRO_NAVIGATE: {
                MainActivity activity = (MainActivity) target;
                // On the intro step the tap only shows the ad bundle, and only when one exists and
                // pro is not purchased; it never advances the step.
                if (activity.currentStep == activity.STEP_INTRO) {
                    RecordingState adBundle = activity.adBundle;
                    // No ad is shown when there is no bundle or when pro has been purchased.
                    // iapManager must be an IapManager.
                    if (adBundle != null && !((IapManager)adBundle.iapManager).proPurchased) {
                        adBundle.show();
                    }
                } else if (activity.currentStep == activity.STEP_DONE) {
                    // On the done step a pending intro comes first, then a non-rating page is
                    // refreshed; only on the rating step is the store opened and
                    // post_recording_rating_shown saved as true.
                    if (activity.hasPendingIntro()) {
                        activity.onIntroNext();
                    } else if (!activity.ratingStoreStep) {
                        activity.updateIntroPage(false);
                    } else {
                        activity.openPlayStore();
                        activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("post_recording_rating_shown", true).apply();
                    }
                } else if (activity.currentStep == activity.STEP_OVERLAY && !Settings.canDrawOverlays(activity)) {
                    // The overlay step without overlay permission records request code 3007 and
                    // reveals the dim overlay instead of advancing; once permission is granted,
                    // the chain falls through to onIntroNext.
                    activity.pendingRequestCode = 3007;
                    View overlay = activity.dimOverlayView;
                    if (overlay != null) {
                        Resources res = activity.getResources();
                        // getIdentifier returns 0 when the platform has no status_bar_height
                        // dimen, and then 24 dp is used as the top padding.
                        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
                        overlay.setPadding(0, statusBarId > 0 ? activity.getResources().getDimensionPixelSize(statusBarId) : activity.dpToPx(24), 0, 0);
                        overlay.setVisibility(View.VISIBLE);
                    }
                } else if (activity.currentStep == activity.STEP_NOTIFICATIONS && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    // The notification step asks for POST_NOTIFICATIONS only while it is not
                    // granted; once granted, the tap advances like any other step.
                    activity.requestNotificationPermission();
                } else {
                    activity.onIntroNext();
                }
                break;
            }
            case KIND_RECORD: {
                MainActivity activity = (MainActivity) target;
                // busy decides the toggle: while it is set the tap sends STOP, otherwise recording
                // starts through the permission request flow.
                if (activity.busy) {
                    activity.sendServiceAction("de.zallarex.screen.recording.app.STOP");
                } else {
                    activity.requestRecordingPermissions();
                }
                break;
            }
            case KIND_PAUSE: {
                MainActivity activity = (MainActivity) target;
                // While the countdown runs, STOP is sent. Otherwise the paused flag chooses
                // RESUME over PAUSE.
                if (activity.countingDown) {
                    activity.sendServiceAction("de.zallarex.screen.recording.app.STOP");
                } else {
                    activity.sendServiceAction(activity.paused
                            ? "de.zallarex.screen.recording.app.RESUME"
                            : "de.zallarex.screen.recording.app.PAUSE");
                }
                break;
            }
            case KIND_SETTINGS: {
                MainActivity activity = (MainActivity) target;
                activity.showSettingsScreen();
                break;
            }
            case KIND_PLAY_TOGGLE: {
                MainActivity activity = (MainActivity) target;
                StatusTicker runnable = activity.previewProgressTicker;
                Handler handler = activity.mainHandler;
                // With no recorded URI there is nothing to play, so the tap is ignored.
                if (activity.lastRecordingUri == null) {
                    break;
                }
                if (activity.mediaPlayer != null && activity.playerPrepared) {
                    try {
                        if (activity.mediaPlayer.isPlaying()) {
                            activity.mediaPlayer.pause();
                            activity.setPlayButtonText(R.string.play_btn_restart);
                        } else {
                            int duration = activity.mediaPlayer.getDuration();
                            int position = activity.mediaPlayer.getCurrentPosition();
                            // A position within 250 ms of the end counts as finished and rewinds
                            // to 0; with duration 10000, position 9800 seeks to 0 while position
                            // 9700 resumes in place.
                            if (duration > 0 && position >= duration - 250) {
                                activity.mediaPlayer.seekTo(0);
                            }
                            activity.mediaPlayer.start();
                            activity.setPlayButtonText(R.string.play_btn_pause);
                            // Removing before posting keeps at most one ticker queued, so repeated
                            // taps do not stack progress updates.
                            handler.removeCallbacks(runnable);
                            handler.post(runnable);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Without a prepared player, autoplay is set, the old player is released and
                    // the preview is rebuilt; startPreview runs now if the texture view's surface
                    // exists, otherwise a SurfaceListener of kind 1 is attached to the texture
                    // view.
                    activity.autoplay = true;
                    activity.releasePlayer();
                    activity.setPlayButtonText(R.string.play_btn_play);
                    activity.wasPlayingBeforeSeek = false;
                    if (activity.previewTexture.isAvailable()) {
                        activity.startPreview(activity.lastRecordingUri, activity.previewTexture.getSurfaceTexture());
                        break;
                    } else {
                        activity.previewTexture.setSurfaceTextureListener(new SurfaceListener(activity, 1));
                        break;
                    }
                }
                break;
            }
            case KIND_RESET: {
                MainActivity activity = (MainActivity) target;
                activity.resetRecordingState();
                break;
            }
            case KIND_TOUCH_TOGGLE: {
                MainActivity activity = (MainActivity) target;
                boolean liveEnabled = false;
                try {
                    // Reading the system setting can throw; any failure leaves liveEnabled false,
                    // treating show_touches as off.
                    liveEnabled = Settings.System.getInt(activity.getContentResolver(), "show_touches", 0) != 0;
                } catch (Exception ignored) {
                }
                boolean prefEnabled = activity.showTouchesCheckBox.isChecked();
                // When the checkbox and the system value disagree, the box is reset to the live
                // value and the dialog receives the state the box showed before the reset.
                if (prefEnabled != liveEnabled) {
                    activity.showTouchesCheckBox.setChecked(liveEnabled);
                    activity.showTouchesDialog(prefEnabled);
                }
                break;
            }
            default: {
                ActivityHolder holder = (ActivityHolder) target;
                // Any other code marks the holder with state 2 before finishing its activity.
                holder.state = 2;
                holder.activity.finish();
                break;
            }
        }
    }
}
