/*
 * Serves both buttons of the permission help screen with one listener class; the mode picks the
 * result code that the finishing activity returns to its caller.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import de.zallarex.screen.recording.app.PermissionHelpActivity;

/**
 * Start button (mode 0): finishes the activity with RESULT_OK.
 *
 * Cancel button: finishes the activity with RESULT_CANCELED.
 */
public final class PermissionHelpClickListener implements View.OnClickListener {

	public final int mode;
	public final PermissionHelpActivity activity;

	public PermissionHelpClickListener(PermissionHelpActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				break;
			}
			// Every mode other than 0 ends with RESULT_CANCELED.
			default: {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
				break;
			}
		}
	}
}
