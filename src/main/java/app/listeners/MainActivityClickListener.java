/*
 * Sends every click to one activity action, picked by the action code fixed at construction, so
 * one class serves many buttons. Codes 0 to 2 and 8 move to a step. Other codes check overlay
 * permission, reset state, stop the recording state, open a preview or enter recording selection
 * mode. The default advances the intro, except on the done step outside the rating store step,
 * where it first asks for multi-line text in a dialog.
 */
package app.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.state.RecordingState;
import de.zallarex.screen.recording.app.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
	public final int action;
	public final MainActivity activity;
	public MainActivityClickListener(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		switch (action) {
			case 0: {
				activity.setStep(1);
				break;
			}
			case 1: {
				activity.setStep(2);
				break;
			}
			case 2: {
				activity.setStep(3);
				break;
			}
			case 3: {
				activity.checkOverlayPermission();
				break;
			}
			case 4: {
				activity.resetToIdle();
				break;
			}
			case 5: {
				RecordingState s = activity.adBundle;
				// Does nothing when no recording state is held.
				if (s != null) { s.stop();
				}
				break;
			}
			case 6: {
				activity.resetRecordingState();
				break;
			}
			case 7: {
				// True only in the system-audio-only case: the system box exists and is checked,
				// and the mic box is missing or unchecked; with both boxes checked it is false.
				boolean needSystem = activity.systemAudioCheckBox != null
			    && activity.systemAudioCheckBox.isChecked()
					&& (activity.micCheckBox == null || !activity.micCheckBox.isChecked());
				activity.showPermissionDialog(needSystem, true);
				break;
			}
			case 8: {
				activity.setStep(1);
				break;
			}
			case 9: {
				if (activity.previewUri != null) {
					activity.openMediaPreview(activity.previewUri, activity.previewTitle, false);
				}
				break;
			}
			case 10: {
				// Selection mode starts only when at least one recording exists, and it drops any
				// earlier selection.
				if (!activity.allRecordings.isEmpty()) {
					activity.recordingSelectionMode = true;
					activity.selectedRecordings.clear();
					// Marks in private preferences that selection has been used; apply writes in
					// the background without blocking the click.
					activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
					.edit().putBoolean("recordings_select_used", true).apply();
					activity.refreshRecordings();
				}
				break;
			}
			default: {
				// Every branch but the done-step one ends in onIntroNext, including overlay and
				// notification steps whose permission is still missing.
				if (activity.currentStep == activity.STEP_OVERLAY && activity.overlayPermissionPending && !Settings.canDrawOverlays(activity)) {
					activity.onIntroNext();
				} else if (activity.currentStep == activity.STEP_NOTIFICATIONS && activity.notificationDenied
						&& activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					activity.onIntroNext();
				} else if (activity.currentStep == activity.STEP_DONE && !activity.ratingStoreStep) {
					// Multi-line text input shown in a dialog before moving on
					EditText input = new EditText(activity);
					input.setHint(activity.getString(2131558887));
					input.setMinLines(4);
					input.setMaxLines(8);
					input.setGravity(Gravity.TOP | Gravity.START);
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					int padding = activity.dpToPx(16);
					FrameLayout container = new FrameLayout(activity);
					// Side padding of 16 dp, half of that on top and none at the bottom; if
					// dpToPx(16) gives 32, the padding is 32, 16, 32, 0 pixels.
					container.setPadding(padding, padding / 2, padding, 0);
					container.addView(input);
					AlertDialog dialog = new AlertDialog.Builder(activity, 2131623936).setTitle(activity.getString(2131558889))
					.setMessage(activity.getString(2131558888)).setView(container)
					.setNegativeButton(activity.getString(2131558439), new MainDialogClickListener(activity, 7))
					.setPositiveButton(activity.getString(2131558474), new DialogOptionListener(activity, input, 0)).create();
					// The show listener gets both the dialog and the input, so it can act on them
					// once the dialog is on screen.
					dialog.setOnShowListener(new DialogShowListener(activity, dialog, input));
					dialog.show();
				} else { activity.onIntroNext(); }
				break;
			}
		}
	}
};
