/*
 * Runs one of eight background jobs chosen by kind, casting the four generic arguments to the
 * types that job expects. The jobs are: handing an event to a registered transport backend and
 * storing it, copying images or videos into the gallery, sizing a preview image, grabbing a video
 * thumbnail, opening a filter picker, showing the GIF export result dialog, and writing session
 * user id, custom keys and rollout state to files. The copy and thumbnail jobs post their results
 * back with runOnUiThread, while kinds 2, 4 and 5 touch views directly and so need to run on the
 * UI thread. Any throwable escaping a job leaves run() unchanged.
 */
package app.events;

import transport.ResultCallback;

import records.EventRecord;
import records.PendingItem;

import backends.BackendProvider;

import backendimpl.EventRecordProvider;

import store.TaskExecutor;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.listeners.DialogResultRunnable;
import app.listeners.RecordingUtils;
import app.listeners.SaveResultClickListener;
import app.listeners.UiTask;
import app.listeners.UriActionCallback;

import de.zallarex.screen.recording.app.MainActivity;

import ioutil.IoUtils;

import session.SessionData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.json.JSONObject;

import sessionfiles.MetadataJson;
import sessionfiles.SessionFileStore;

public final class BackgroundTask implements Runnable {
    // Selects which task body run() executes.
    public final int kind;
    /**
     * What each argument means depends on kind: kind 0 reads dispatcher, pending item, result
     * callback and event record; kinds 1 and 6 read a URI list, activity, progress dialog and
     * callback; kinds 2 to 5 start with the activity; and the default body reads session data,
     * session id, a key map and a rollout list.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * No checks are made here; the arguments are only cast inside run(), so a value of the wrong
     * type for kind fails there with a ClassCastException.
     */
    public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    EventDispatcher eventDispatcher = (EventDispatcher) this.first;
                    PendingItem pendingItem = (PendingItem) this.second;
                    String backendName = pendingItem.backendName;
                    ResultCallback resultCallback = (ResultCallback) this.third;
                    EventRecord eventRecord = (EventRecord) this.fourth;
                    Logger logger = EventDispatcher.LOGGER;
                    try {
                        BackendProvider backendProvider = eventDispatcher.backends.get(backendName);
                        // An unknown backend name is not thrown: the IllegalArgumentException is
                        // handed to the callback as its result and the job ends normally.
                        if (backendProvider == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                            resultCallback.onResult(new IllegalArgumentException(message));
                        } else {
                            // The record stored is the one prepare returns, not the original
                            // fourth argument.
                            EventRecord prepared = ((EventRecordProvider) backendProvider).prepare(eventRecord);
                            TaskExecutor taskExecutor = (TaskExecutor) eventDispatcher.guard;
                            // The writer is built with the dispatcher, pending item and prepared
                            // record, the three fields its recordEvent reads to store the event
                            // and schedule delivery. The callback hears success (null) only after
                            // runCriticalSection returns.
                            taskExecutor.runCriticalSection(new EventStoreWriter(eventDispatcher, pendingItem, prepared, 0));
                            resultCallback.onResult(null);
                        }
                        break;
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        resultCallback.onResult(e);
                        break;
                    }
                }
                // Each image is copied on its own. A failed copy is skipped silently and not
                // counted, so savedCount can be anywhere from 0 to size. uri and savedName keep the
                // last successful copy, or stay null when none succeeded.
                case 1: {
                    ArrayList arrayList = (ArrayList) this.first;
                    MainActivity mainActivity = (MainActivity) this.second;
                    AlertDialog alertDialog = (AlertDialog) this.third;
                    UriActionCallback uriActionCallback = (UriActionCallback) this.fourth;
                    int size = arrayList.size();
                    int savedCount = 0;
                    Uri uri = null;
                    String savedName = null;
                    for (int i = 0; i < size; i++) {
                        Uri imageUri = (Uri) arrayList.get(i);
                        try {
                            String displayName = RecordingUtils.getImageDisplayName(mainActivity, imageUri);
                            uri = RecordingUtils.copyImageToGallery(mainActivity, imageUri, displayName);
                            savedCount++;
                            savedName = displayName;
                        } catch (Exception unused) {
                        }
                    }
                    // DialogResultRunnable gets mode 0 here and 1 in the video copy job; the count
                    // and the last saved URI and name reach the UI thread together.
                    mainActivity.runOnUiThread(new DialogResultRunnable(alertDialog, savedCount, mainActivity, uriActionCallback, uri, savedName, 0));
                    break;
                }
                case 2: {
                    MainActivity mainActivity2 = (MainActivity) this.first;
                    Bitmap bitmap = (Bitmap) this.second;
                    ImageView imageView = (ImageView) this.third;
                    Uri uri3 = (Uri) this.fourth;
                    // Without a decoded bitmap the view loads the URI itself and its layout height
                    // is left as it was.
                    if (bitmap == null) {
                        imageView.setImageURI(uri3);
                        break;
                    } else {
                        imageView.setImageBitmap(bitmap);
                        int widthPixels = mainActivity2.getResources().getDisplayMetrics().widthPixels;
                        // Width is the screen width less 40 dp and 36 dp of margins, but never
                        // below 120 dp. Example, if dpToPx gives 120, 108 and 360 for 40, 36 and
                        // 120 on a 1080 px wide screen: max(360, 1080 - 120 - 108) = 852.
                        int width = Math.max(mainActivity2.dpToPx(120), (widthPixels - mainActivity2.dpToPx(40)) - mainActivity2.dpToPx(36));
                        // Height keeps the bitmap's aspect ratio at that width, capped at 62% of
                        // the screen height; Math.max(1, ...) avoids dividing by zero for a
                        // zero-width bitmap. Example: a 1000 x 2000 bitmap at width 852 gives
                        // 1704, and a 2400 px tall screen caps it at (int)(2400 * 0.62) = 1488.
                        int height = Math.min((int) (((float) mainActivity2.getResources().getDisplayMetrics().heightPixels) * 0.62f), Math.round((((float) width) * ((float) bitmap.getHeight())) / ((float) Math.max(1, bitmap.getWidth()))));
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        // Only the height is changed; the width comes from the existing layout
                        // params.
                        layoutParams.height = height;
                        imageView.setLayoutParams(layoutParams);
                        break;
                    }
                }
                case 3: {
                    MainActivity mainActivity = (MainActivity) this.first;
                    Uri videoUri = (Uri) this.second;
                    String fileName = (String) this.third;
                    UriActionCallback uriActionCallback = (UriActionCallback) this.fourth;
                    // bitmap2 stays null if setDataSource or frame extraction throws; if only the
                    // rotation step throws, it keeps the unrotated frame, since that was assigned
                    // first.
                    Bitmap bitmap2 = null;
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(mainActivity, videoUri);
                        // A negative time lets the retriever return a frame of its own choosing,
                        // scaled to fit within dpToPx(144) by dpToPx(192).
                        bitmap2 = mediaMetadataRetriever.getScaledFrameAtTime(-1, 2, mainActivity.dpToPx(144), mainActivity.dpToPx(192));
                        bitmap2 = MainActivity.applyVideoRotation(bitmap2, mediaMetadataRetriever);
                    } catch (Exception unused2) {
                    } finally {
                        // Releasing in finally frees the retriever on every path; a failing
                        // release is ignored so it cannot replace the result.
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception unused3) {
                        }
                    }
                    // The UI task is posted even when no frame was obtained, so in that case it
                    // receives a null bitmap.
                    mainActivity.runOnUiThread(new UiTask(mainActivity, bitmap2, videoUri, fileName, uriActionCallback));
                    break;
                }
                case 4: {
                    MainActivity mainActivity4 = (MainActivity) this.first;
                    Bitmap bitmap3 = (Bitmap) this.second;
                    Uri uri5 = (Uri) this.third;
                    String str5 = (String) this.fourth;
                    // The picker gets a kind-4 EventStoreWriter holding activity, URI and name,
                    // whose applyMatrix saves a filtered copy when called with a non-zero code.
                    mainActivity4.showFilterPicker(bitmap3, new EventStoreWriter(mainActivity4, uri5, str5, 4));
                    break;
                }
                case 5: {
                    MainActivity mainActivity5 = (MainActivity) this.first;
                    AlertDialog alertDialog2 = (AlertDialog) this.second;
                    String str5 = (String) this.third;
                    Uri uri6 = (Uri) this.fourth;
                    // Nothing happens once the activity is finishing or destroyed, since
                    // dismissing and showing dialogs on a dead window would fail.
                    if (mainActivity5.isFinishing() || mainActivity5.isDestroyed()) {
                        break;
                    }
                    try {
                        // Dismiss errors are swallowed so the result dialog is still shown.
                        alertDialog2.dismiss();
                    } catch (Exception unused4) {
                    }
                    RecordingUtils.logEventWithoutParams("gif_export_complete");
                    mainActivity5.refreshScreenshots();
                    // Title, message and button labels are string resources; the message formats
                    // in the third argument, the positive button's SaveResultClickListener gets
                    // the exported URI with mode 2, and the negative button just closes the
                    // dialog.
                    new AlertDialog.Builder(mainActivity5).setTitle(mainActivity5.getString(2131558622)).setMessage(mainActivity5.getString(2131558621, new Object[]{str5})).setNegativeButton(mainActivity5.getString(2131558441), null).setPositiveButton(mainActivity5.getString(2131558475), new SaveResultClickListener(mainActivity5, uri6, 2)).show();
                    break;
                }
                // Same pattern as the image copy job, using the video name and copy helpers:
                // savedCount2 ends between 0 and size2, and uri7 and str6 hold the last successful
                // copy or stay null.
                case 6: {
                    ArrayList arrayList3 = (ArrayList) this.first;
                    MainActivity mainActivity6 = (MainActivity) this.second;
                    AlertDialog alertDialog3 = (AlertDialog) this.third;
                    UriActionCallback uriActionCallback2 = (UriActionCallback) this.fourth;
                    int size2 = arrayList3.size();
                    int savedCount2 = 0;
                    Uri uri7 = null;
                    String str6 = null;
                    for (int i = 0; i < size2; i++) {
                        Uri uri8 = (Uri) arrayList3.get(i);
                        try {
                            String displayName = RecordingUtils.getVideoDisplayName(mainActivity6, uri8);
                            uri7 = RecordingUtils.copyVideoToGallery(mainActivity6, uri8, displayName);
                            savedCount2++;
                            str6 = displayName;
                        } catch (Exception unused5) {
                        }
                    }
                    mainActivity6.runOnUiThread(new DialogResultRunnable(alertDialog3, savedCount2, mainActivity6, uriActionCallback2, uri7, str6, 1));
                    break;
                }
                // Every kind outside 0 to 6 runs this session persistence body.
                default: {
                    SessionData sessionData = (SessionData) this.first;
                    String sessionId = (String) this.second;
                    Map map = (Map) this.third;
                    List list = (List) this.fourth;
                    SessionFileStore sessionFileStore = sessionData.store;
                    AtomicMarkableReference<String> userIdRef = sessionData.userIdRef;
                    // The user-data file is written only when a user id is set; otherwise any
                    // existing file is left untouched.
                    if (userIdRef.getReference() != null) {
                        String userId = userIdRef.getReference();
                        File file = sessionFileStore.files.file(sessionId, "user-data");
                        BufferedWriter bufferedWriter = null;
                        try {
                            JSONObject jsonObject = new MetadataJson();
                            // The file holds one JSON object with a single userId entry.
                            jsonObject.put("userId", userId);
                            String userJson = jsonObject.toString();
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), SessionFileStore.CHARSET));
                            bufferedWriter.write(userJson);
                            bufferedWriter.flush();
                        } catch (Exception e2) {
                            // Serialization or write errors are only logged, so the later writes
                            // still run.
                            Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e2);
                        } finally {
                            IoUtils.closeOrLog(bufferedWriter, "Failed to close user metadata file.");
                        }
                    }
                    // Custom keys are written only when the map has entries.
                    if (!map.isEmpty()) {
                        sessionFileStore.write(sessionId, map, false);
                    }
                    // An empty rollout list ends the job here, leaving any earlier rollouts-state
                    // file in place.
                    if (list.isEmpty()) {
                        return;
                    }
                    File file2 = sessionFileStore.files.file(sessionId, "rollouts-state");
                    if (list.isEmpty()) {
                        SessionFileStore.writeEmpty(file2, "Rollout state is empty for session: " + sessionId);
                    } else {
                        BufferedWriter bufferedWriter2 = null;
                        try {
                            String rolloutsJson = SessionFileStore.serializeRollouts(list);
                            bufferedWriter2 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2), SessionFileStore.CHARSET));
                            bufferedWriter2.write(rolloutsJson);
                            bufferedWriter2.flush();
                        } catch (Exception e3) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e3);
                            // A failed write deletes the file so no partly written state remains.
                            SessionFileStore.deleteFile(file2);
                        } finally {
                            IoUtils.closeOrLog(bufferedWriter2, "Failed to close rollouts state file.");
                        }
                    }
                    return;
                }
            }
        } catch (Throwable th3) {
            // Sends every throwable, checked ones included, out of run() as-is, although Runnable
            // declares none.
            throw rethrow(th3);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable is
        // thrown unwrapped; the RuntimeException return type lets callers write throw
        // rethrow(...).
        throw (T) th;
    }
}
