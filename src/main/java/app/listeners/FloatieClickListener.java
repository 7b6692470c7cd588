/*
 * Routes taps on the recording service's floating controls to the ScreenRecordingService by
 * reading and changing its public fields and calling its methods directly. Drawing buttons store
 * the tool or fill choice on the service, pass it to the annotation canvas when one exists, then
 * call updateToolStates. Undo, redo and clear move strokes between the canvas's strokes and
 * undoneStrokes lists, which act as two stacks. The remaining actions pause, stop, skip the
 * countdown, start activities or post tasks to the service's handlers. Every branch returns at
 * once, so each tap runs exactly one action.
 */
package app.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.util.ArrayList;

/**
 * Click listener for the buttons of the recording service's floating controls;
 * {@code action} selects the button.
 */
public final class FloatieClickListener implements View.OnClickListener {

    /**
     * Chooses which control this listener serves; every value from 0 to 21 has its own branch, and
     * any other value opens the region picker.
     */
    public final int action;
    public final ScreenRecordingService service;

    public FloatieClickListener(ScreenRecordingService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        ScreenRecordingService service = this.service;
        switch (this.action) {
            case 0: {
                // The tool is stored on the service even when no canvas exists, and
                // updateToolStates runs either way.
                DrawTool tool = service.currentTool = DrawTool.PEN;
                DrawingView canvas = service.annotationCanvas;
                if (canvas != null) {
                    canvas.setTool(tool);
                }
                service.updateToolStates();
                return;
            }
            case 1: {
                DrawTool tool = service.currentTool = DrawTool.ERASER;
                DrawingView canvas = service.annotationCanvas;
                if (canvas != null) {
                    canvas.setTool(tool);
                }
                service.updateToolStates();
                return;
            }
            case 2: {
                // The compound assignment flips fillShapes and yields the new value, so the canvas
                // gets the same state the service now holds.
                boolean newFilled = service.fillShapes ^= true;
                DrawingView canvas = service.annotationCanvas;
                if (canvas != null) {
                    canvas.setFilled(newFilled);
                }
                service.updateToolStates();
                return;
            }
            case 3: {
                // Undo: move the last stroke onto the redo stack.
                DrawingView canvas = service.annotationCanvas;
                // An absent canvas or an empty stroke list leaves both lists untouched, and no
                // redraw is requested.
                if (canvas != null) {
                    ArrayList strokes = canvas.strokes;
                    if (!strokes.isEmpty()) {
                        // Taking from the end keeps the order: with strokes [a, b] and none
                        // undone, undo leaves [a] and undone [b].
                        canvas.undoneStrokes.add((Stroke) strokes.remove(strokes.size() - 1));
                        canvas.invalidate();
                        canvas.notifyStateChanged();
                    }
                }
                return;
            }
            case 4: {
                // Redo: move the last undone stroke back onto the stroke list.
                DrawingView canvas = service.annotationCanvas;
                if (canvas != null) {
                    ArrayList redoStrokes = canvas.undoneStrokes;
                    if (!redoStrokes.isEmpty()) {
                        // Continuing the example, redo restores strokes [a, b] and leaves undone
                        // empty.
                        canvas.strokes.add((Stroke) redoStrokes.remove(redoStrokes.size() - 1));
                        canvas.invalidate();
                        canvas.notifyStateChanged();
                    }
                }
                return;
            }
            case 5: {
                DrawingView canvas = service.annotationCanvas;
                if (canvas != null) {
                    ArrayList strokes = canvas.strokes;
                    // Also runs when only an in-progress stroke exists, so a half-drawn line is
                    // cleared as well.
                    if (!strokes.isEmpty() || canvas.currentStroke != null) {
                        strokes.clear();
                        // The redo stack is emptied too, so cleared strokes cannot be brought back
                        // with redo.
                        canvas.undoneStrokes.clear();
                        canvas.currentStroke = null;
                        canvas.invalidate();
                        canvas.notifyStateChanged();
                    }
                }
                return;
            }
            case 6: {
                service.setDrawModeActive(false);
                DrawingView canvas = service.annotationCanvas;
                // Passes true exactly when there is no canvas or it holds no strokes.
                service.removeAnnotationViews(canvas == null || canvas.getStrokeCount() == 0);
                if (service.floatieDrawToggle != null) {
                    // 0.55 is the same dimmed alpha that the draw toggle branch uses for the
                    // inactive state.
                    service.floatieDrawToggle.setAlpha(0.55f);
                }
                return;
            }
            case 7: {
                // Removing the queued countdown callback first stops any further countdown tick
                // from firing after the skip.
                service.countdownHandler.removeCallbacks(service.countdownRunnable);
                service.cancelCountdown();
                service.removeCountdownOverlay();
                service.countdownRemaining = 0;
                service.updateCountdownDisplay(0);
                Intent startIntent = service.pendingStartIntent;
                // The field is cleared before posting, so a second tap finds null and posts no
                // second start.
                service.pendingStartIntent = null;
                if (startIntent != null) {
                    // starting is set before the task is posted, so it is already true when the
                    // task runs on controlHandler.
                    service.starting = true;
                    service.controlHandler.post(new ServiceIntentTask(service, startIntent, 1));
                }
                return;
            }
            case 8: {
                // The countdown overlay is removed first, then stopRecording is called with true.
                service.removeCountdownOverlay();
                service.stopRecording(true);
                return;
            }
            case 9:
                // One button toggles pause and resume according to the service's current paused
                // flag.
                if (service.paused) {
                    service.resumeRecording();
                } else {
                    service.pauseRecording();
                }
                return;
            case 10: {
                service.setControlsExpanded(true);
                return;
            }
            case 11: {
                try {
                    // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP
                    // with CLEAR_TOP reuses an existing MainActivity instead of stacking a new
                    // one.
                    service.startActivity(new Intent(service, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 12: {
                service.setControlsExpanded(false);
                return;
            }
            case 13: {
                service.showOptionsPanel(true);
                return;
            }
            case 14: {
                service.stopRecording(false);
                return;
            }
            case 15: {
                service.stopRecording(false);
                return;
            }
            case 16: {
                service.takeScreenshot();
                return;
            }
            case 17:
                // With neither a microphone nor a system audio recorder, only a message is shown
                // and micMuted stays as it is.
                if (service.micRecord == null && service.systemAudioRecord == null) {
                    Toast.makeText(service.getApplicationContext(), service.getString(2131559075), Toast.LENGTH_SHORT).show();
                } else {
                    // The toast text is chosen after the flip, so it reports the new mute state.
                    service.micMuted ^= true;
                    service.updateMuteIcon();
                    Toast.makeText(service.getApplicationContext(),
                            service.getString(service.micMuted ? R.string.notify_mic_muted : R.string.notify_mic_unmuted),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            case 18: {
                // Passes true only when no facecam view exists, so each tap toggles the facecam.
                service.setFacecamEnabled(service.facecamView == null);
                return;
            }
            case 19: {
                service.toggleFacecamLens();
                return;
            }
            case 20: {
                service.toggleAnnotationMode();
                // The alpha is read after the toggle: 1.0 when draw mode is now on, 0.55 when off.
                service.floatieDrawToggle.setAlpha(service.drawModeActive ? 1.0f : 0.55f);
                return;
            }
            case 21:
                // The open flag ignores repeated taps while the mask editor is open.
                if (!service.maskEditorOpen) {
                    service.maskEditorOpen = true;
                    boolean wasPaused = service.paused;
                    // pausedForMaskEditor is true only when this tap is what paused the recording.
                    service.pausedForMaskEditor = !wasPaused;
                    if (!wasPaused) {
                        service.pauseRecording();
                    }
                    // Masks are removed right away, while task 16 runs 80 ms later on uiHandler
                    // rather than inline.
                    service.removePrivacyMasks();
                    service.uiHandler.postDelayed(new ServiceActionTask(service, 16), 80L);
                }
                return;
            default: {
                // NO_ANIMATION opens the picker without a transition; a launch failure is only
                // logged, and the tap does nothing else.
                Intent regionIntent = new Intent(service, RegionSelectionActivity.class);
                regionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    service.startActivity(regionIntent);
                } catch (Exception e) {
                    Log.w("ScreenRecordingService", "Could not launch region picker from floatie", e);
                }
                return;
            }
        }
    }
}
