package app.listeners;

import android.content.Context;
import android.view.ScaleGestureDetector;

import de.zallarex.screen.recording.app.ScreenRecordingService;

/*
 * Scale gesture listener for the floating facecam pinch-to-resize.
 * A pinch of at least 1.25x steps the size preset up, one of at most 0.8x steps it down,
 * by one preset per gesture within 0..2.
 */
public final class FacecamScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	public final ScreenRecordingService service;
	/**
	 * Running product of scale factors across one gesture.
	 */
	public float scale = 1.0f;

	public FacecamScaleListener(ScreenRecordingService s) { service = s; }

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector d) { scale = 1f; return true; }

	@Override
	public final boolean onScale(ScaleGestureDetector d) {
		// Example: factors 1.1 then 1.2 give 1.32, which is at least 1.25, so the size steps up.
		scale *= d.getScaleFactor();
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector d) {
		int newSize = service.facecamSizeIdx;
		// However far the user pinches, the size moves at most one preset.
		if (scale >= 1.25f) newSize = Math.min(2, newSize + 1);
		else if (scale <= 0.8f) newSize = Math.max(0, newSize - 1);
		if (newSize != service.facecamSizeIdx) {
			// Size changed: re-apply the facecam layout and persist the new size index.
			int zoomPercent = Math.round(service.facecamZoom * 100);
			service.applyFacecamLayout(service.facecamPosIdx, newSize, zoomPercent, service.facecamMirror);
			service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE)
				.edit().putInt("pref_facecam_size_idx", newSize).apply();
		}
	}
}
