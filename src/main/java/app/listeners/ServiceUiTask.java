/*
 * Performs one UI job for the recording service, chosen by the action code, with one int value as
 * its argument. Code 0 moves the floating progress bar, codes 1 and 2 pass the value as both
 * arguments to the back and facecam transform updates, and the rest show a long toast built from a
 * string resource.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ServiceUiTask implements Runnable {
	public final int action;
	public final ScreenRecordingService service;
	public final int value;
	public ServiceUiTask(ScreenRecordingService service, int value, int action) {
		this.action = action;
		this.service = service;
		this.value = value;
	}
	@Override
	public void run() {
		switch (action) {
			case 0: {
				ScreenRecordingService s = service;
				int total = value;
				// Sets the progress, animated, only while the floating panel is expanded and its
				// stats layout is shown.
				if (s.floatieProgress != null && s.floatieExpanded && s.floatieStatsLayout != null && s.floatieStatsLayout.isShown()) {
					s.floatieProgress.setProgress(total, true);
				}
				break;
			}
			case 1: {
				service.updateBackTransform(value, value);
				break;
			}
			case 2: {
				service.updateFacecamTransform(value, value);
				break;
			}
			case 3: {
				Toast.makeText(service, service.getString(value), Toast.LENGTH_LONG).show();
				break;
			}
			case 4: {
				Context context = service;
				Toast.makeText(context, context.getString(value), Toast.LENGTH_LONG).show();
				break;
			}
			case 5: {
				// Here the value is a format argument to a fixed string, not a resource id.
				Toast.makeText(service, service.getString(2131559052, value), Toast.LENGTH_LONG).show();
				break;
			}
			default: {
				Context context = service;
				Toast.makeText(context.getApplicationContext(), context.getString(value), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
