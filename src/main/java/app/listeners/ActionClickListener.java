/*
 * Handles a choice in one of three dialogs, picked by the mode field: mode 0 exports a copy of a
 * recording at the speed chosen from a float array, mode 1 renames a MediaStore entry from an
 * EditText, and any other mode cancels a running export and cleans up. Each mode keeps its own
 * argument types in the four untyped Object fields, and onClick casts them back, so a listener
 * built with mismatched arguments fails with ClassCastException on click. The first constructor
 * fixes mode 1; the second takes the mode and all arguments.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.common.collect.ImmutableList;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.File;
import java.io.Serializable;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick: 0 is the speed export, 1 the rename, and any other value the
     * export cancel.
     */
    public final int mode;

    public final Object context;

    public final Object input;

    public final Object target;

    public final Object extra;

    public ActionClickListener(MainActivity activity, EditText input, Uri target, RenameCallback callback) {
        this.mode = 1;
        this.context = activity;
        this.input = input;
        this.target = target;
        this.extra = callback;
    }

    /**
     * The parameter order is target before input, unlike the field order, so callers must pass
     * them in this order.
     */
    public ActionClickListener(Object context, Object target, Object input, Serializable extra, int mode) {
        this.mode = mode;
        this.context = context;
        this.target = target;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                var activity = (MainActivity) context;
                var uri = (Uri) target;
                var baseName = (String) input;
                var speeds = (float[]) extra;
                // which is the index of the tapped item, so speeds must be parallel to the
                // dialog's items; tapping the third item with speeds {0.5, 1, 2} picks 2.0f.
                float speed = speeds[which];
                var callback = new UriActionCallback(activity, 5);
                y.h_2 audioProcessor = new y.h_2();
                // Apply the chosen speed to the audio processor
                if (audioProcessor.c != speed) {
                    audioProcessor.c = speed;
                    audioProcessor.g = true;
                }
                // The same speed value goes into both effect lists.
                var effects = new transform.ItemEffects(ImmutableList.of(audioProcessor), ImmutableList.of(new E.i0_2(speed)));

                mediaitem.MediaEntry mediaItem = mediaitem.MediaEntry.fromUri(uri);
                // The output name is derived from the base name with a "speed" tag.
                RecordingUtils.exportComposition(activity, new transform.EditedItem(mediaItem, false, effects),
                        RecordingUtils.buildExportFileName(baseName, "speed"), 0, callback);
            }
            case 1 -> {
                var activity = (MainActivity) context;
                var nameInput = (EditText) input;
                var uri = (Uri) target;
                var callback = (RenameCallback) extra;
                // Surrounding whitespace is dropped before the blank check.
                String newName = nameInput.getText().toString().trim();
                // Blank input is ignored. The entry's suffix is added when missing, so "clip" becomes
                // "clip.mp4" for a recording and "clip.png" for a PNG screenshot.
                if (newName.isEmpty()) return;
                String type = activity.getContentResolver().getType(uri);
                // A type of "image/jpeg" gives substring "jpeg" and so ".jpg"; a null or non-image
                // type gives ".mp4".
                String suffix = type != null && type.startsWith("image/") ? "." + type.substring(6).replace("jpeg", "jpg") : ".mp4";
                // The check is case-sensitive, so "clip.MP4" becomes "clip.MP4.mp4".
                if (!newName.endsWith(suffix)) newName += suffix;

                try {
                    var values = new ContentValues();
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, newName);
                    // update returns the number of rows changed; zero is handled as a failed
                    // rename below.
                    int rows = activity.getContentResolver().update(uri, values, null, null);
                    // On success the callback gets the final name before the recordings list is
                    // refreshed and the event is logged.
                    if (rows > 0) {
                        callback.onNameChanged(newName);
                        activity.refreshRecordings();
                        RecordingUtils.logEventWithoutParams("recording_renamed");
                    } else {
                        android.widget.Toast.makeText(activity, activity.getString(R.string.toast_rename_failed), android.widget.Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    android.widget.Toast.makeText(activity, activity.getString(R.string.toast_rename_error), android.widget.Toast.LENGTH_SHORT).show();
                }
            }
            default -> {
                var session = (transform.VideoTransformer) context;
                var handler = (Handler) target;
                var progressTask = (exporting.ProgressUpdater) input;
                var tempFile = (File) extra;
                // Cancel the running export and discard the temporary file
                session.verifyThread();
                // A null worker means no export is running, so only the progress callbacks and the
                // temporary file are cleaned up.
                transform.TransformerSession worker = session.internal;
                if (worker != null) {
                    try {
                        if (!worker.released) {
                            worker.verifyInternalThreadAlive();
                            mediabase.LooperHandler handlerWrapper = worker.handler;
                            A.B_2 message = mediabase.LooperHandler.obtain();
                            // Posts message code 3 with arg1 1 to the worker's handler, then
                            // blocks until the worker opens the condition, and closes it again so
                            // a later wait blocks anew.
                            message.a = handlerWrapper.handler.obtainMessage(3, 1, 0, null);
                            message.b();
                            worker.condition.block();
                            worker.condition.close();
                            RuntimeException error = worker.cancelException;
                            // An error recorded by the worker during cancellation is rethrown,
                            // after the finally block below has run.
                            if (error != null) {
                                throw error;
                            }
                        }
                    } finally {
                        // Runs whether or not cancellation threw, so the session drops the worker
                        // either way.
                        session.internal = null;
                    }
                }
                // Stops pending progress updates; if the rethrow above happens, this and the file
                // delete are skipped.
                handler.removeCallbacks(progressTask);
                // The boolean result of delete is ignored.
                tempFile.delete();
            }
        }
    }
}
