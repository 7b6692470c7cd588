/*
 * Detects a deliberate shake while recording: three strong readings, each starting within a second
 * of the streak's first, post a task to the service's UI handler. The streak counters live on the
 * service, and the listener unregisters itself when it fires.
 */
package app.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class ShakeDetector implements SensorEventListener {
    public final ScreenRecordingService service;

    public ShakeDetector(ScreenRecordingService service) {
        this.service = service;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (!ScreenRecordingService.recordingActive || service.stopping) return;
        var svc = service;
        long now = SystemClock.elapsedRealtime();
        // Acceleration magnitude in units of g; 9.81 on one axis and zero on the others gives
        // about 1.0, well below the 2.3 threshold.
        float gForce = (float) Math.sqrt(
                event.values[0] * event.values[0] + event.values[1] * event.values[1] +
                        event.values[2] * event.values[2]) / SensorManager.GRAVITY_EARTH;
        if (now < svc.shakeIgnoreUntil || gForce < 2.3f) return;
        // Readings within 120 ms of the last counted one are dropped, so one jolt is not counted
        // several times.
        if (now - svc.shakeLastSample < 120) return;
        svc.shakeLastSample = now;
        // shakeLastTime moves only when a streak restarts, so hits at 0, 200 and 400 ms reach 3,
        // while a hit 1001 ms after the streak began starts over at 1.
        if (now - svc.shakeLastTime > 1000) { svc.shakeLastTime = now; svc.shakeStreak = 1; }
        else svc.shakeStreak++;
        if (svc.shakeStreak >= 3) {
            svc.shakeStreak = 0;
            if (svc.sensorManager != null) {
                // Unregistering stops further readings from firing the task again.
                try { svc.sensorManager.unregisterListener(svc.shakeListener); }
                catch (Exception ignored) { }
            }
            svc.uiHandler.post(new app.effect.DispatchRunnable(12, this));
        }
    }
}
