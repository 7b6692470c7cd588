package app.listeners;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import app.effect.DispatchRunnable;
import de.zallarex.screen.recording.app.ScreenRecordingService;

/*
 * Tracks device orientation in 90° steps (0/90/180/270) and stores it on the service.
 * Only posts an update when the rotation angle changes.
 */
public final class OrientationTracker extends OrientationEventListener {

	public final ScreenRecordingService service;

	/**
	 * The service receives the offset, and ctx is the context passed to the sensor listener.
	 */
	public OrientationTracker(ScreenRecordingService service, ScreenRecordingService ctx) {
		super(ctx, SensorManager.SENSOR_DELAY_NORMAL);
		this.service = service;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		// ORIENTATION_UNKNOWN (device lying flat) is skipped, so the last known offset is kept.
		if (orientation == ORIENTATION_UNKNOWN) return;
		// Quantise raw sensor angle to the nearest 90° step
		int newOffset;
		// Examples: 44 gives 0, 45 gives 90, 314 gives 270, 315 gives 0.
		if (orientation >= 315 || orientation < 45) newOffset = 0;
		else if (orientation < 135) newOffset = 90;
		else if (orientation < 225) newOffset = 180;
		else newOffset = 270;
		if (newOffset == service.screenRotationOffset) return;
		service.screenRotationOffset = newOffset;
		// Dispatched only after the stored offset has actually changed.
		service.uiHandler.post(new DispatchRunnable(13, this));
	}
}
