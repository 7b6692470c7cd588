/*
 * Handles a dialog click in one of four ways, chosen by mode: the edit menu for one recording,
 * merging several recordings, applying a chosen color matrix, or deleting one recording from the
 * TV list. The constructor stores owner, payload and extra as plain Objects, and onClick casts
 * them to the types its branch expects. The edit branch logs the pick, then opens a sub-dialog or
 * starts a task on a new thread. The merge branch reads each clip's size, builds one composition
 * at the smallest even size, and exports it. The delete branch removes the file or content row,
 * then updates the list, its header and button focus.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.TvActivity;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;

/**
 * Mode fixes the types of owner, payload and extra. 0: MainActivity, Uri, String. 1: MainActivity
 * and two ArrayLists. 2: ColorMatrixCallback, int[], ColorMatrix[]. Otherwise: TvActivity, Uri,
 * LinearLayout. A mismatch throws ClassCastException.
 */
public final class MediaDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once in the constructor; onClick switches on it, and any value other than 0, 1 or 2
     * takes the TV delete branch.
     */
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public MediaDialogClickListener(Object owner, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Object extra = this.extra;
        Object payload = this.payload;
        Object owner = this.owner;
        // Starts true, so a file URI whose file is already gone counts as deleted and its row is
        // still removed; only a failed delete sets it false.
        boolean deleted = true;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                Uri uri = (Uri) payload;
                String name = (String) extra;
                // Together with the check below, this keeps the array lookup to indices 0 through
                // 4, so negative values such as dialog button codes are never logged.
                if (which >= 0) {
                    String[] optionNames = MainActivity.EDIT_OPTION_NAMES;
                    if (which < 5) {
                        RecordingUtils.logEventWithParam("edit_option_selected", "option", optionNames[which]);
                    }
                }
                // Indices 0 and 3 open a sub-dialog, and 1 and 2 differ only in the boolean
                // passed. Any other index, negative ones included, runs PreviewLoadTask.
                if (which == 0) {
                    // Branches 0 and 3 both use callback code 1; they differ in their titles and
                    // item lists, and in passing 1 or 0 as RotateDialogListener's last argument.
                    UriActionCallback callback = new UriActionCallback(activity, 1);
                    CharSequence[] items = {activity.getString(2131559119), activity.getString(2131559118),
                            activity.getString(2131559120), activity.getString(2131558758)};
                    new AlertDialog.Builder(activity, 2131623936).setTitle(2131559007)
                            .setItems(items, new RotateDialogListener(activity, uri, name, callback, 1)).show();
                } else if (which == 1) {
                    // Runs the task on a new thread, off the thread that delivers the click;
                    // branch 2 is identical except that it passes true.
                    new Thread(new ActivityTask(activity, uri, false, name, 0)).start();
                } else if (which == 2) {
                    new Thread(new ActivityTask(activity, uri, true, name, 0)).start();
                } else if (which == 3) {
                    UriActionCallback callback = new UriActionCallback(activity, 1);
                    new AlertDialog.Builder(activity, 2131623936).setTitle(2131558996)
                            .setItems(new CharSequence[]{activity.getString(2131558525),
                                    activity.getString(2131558524), activity.getString(2131558526)},
                                    new RotateDialogListener(activity, uri, name, callback, 0)).show();
                } else {
                    new Thread(new PreviewLoadTask(activity, uri, name, 0)).start();
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner;
                ArrayList uris = (ArrayList) payload;
                ArrayList names = (ArrayList) extra;
                // The selection is cleared and the list refreshed before any check, so the
                // selection is dropped even when the merge is then refused.
                activity.recordingSelectionMode = false;
                activity.selectedRecordings.clear();
                activity.refreshRecordings();
                // names must not be empty, or get(0) throws IndexOutOfBoundsException; this also
                // holds when there are fewer than two URIs.
                String firstName = (String) names.get(0);
                UriActionCallback callback = new UriActionCallback(activity, 4);
                // Fewer than two clips is refused with a toast and nothing is exported.
                if (uris.size() < 2) {
                    Toast.makeText(activity, 2131558636, Toast.LENGTH_LONG).show();
                } else {
                    // Merge at the smallest size shared by all clips
                    int count = uris.size();
                    int minWidth = Integer.MAX_VALUE;
                    int minHeight = Integer.MAX_VALUE;
                    // Width and height are minimised separately, and clips whose size reads as
                    // null are skipped; for example 1080x1000 and 900x1920 give 900x1000.
                    for (int index = 0; index < count; index++) {
                        int[] size = RecordingUtils.getVideoSize(activity, (Uri) uris.get(index));
                        if (size == null) {
                            continue;
                        }
                        if (size[0] < minWidth) {
                            minWidth = size[0];
                        }
                        if (size[1] < minHeight) {
                            minHeight = size[1];
                        }
                    }
                    // Still MAX_VALUE only when every size read returned null, so there is no size
                    // to merge at.
                    if (minWidth == Integer.MAX_VALUE) {
                        Toast.makeText(activity, 2131558636, Toast.LENGTH_LONG).show();
                    } else {
                        // Encoders need even dimensions
                        int evenWidth = minWidth / 2 * 2;
                        int evenHeight = minHeight / 2 * 2;
                        ArrayList items = new ArrayList<>();
                        int itemCount = uris.size();
                        for (int index = 0; index < itemCount; index++) {
                            Uri uri = (Uri) uris.get(index);
                            // Every clip gets the same output-size effect, so all of them share
                            // one frame size.
                            transform.ItemEffects effects = new transform.ItemEffects(ImmutableList.of(), ImmutableList.of(effect.OutputSize.of(evenWidth, evenHeight)));
                            mediaitem.MediaEntry mediaItem = mediaitem.MediaEntry.fromUri(uri);
                            items.add(new transform.EditedItem(mediaItem, false, effects));
                        }
                        // All items go into one sequence in list order, so the clips are joined in
                        // the order the URIs were given.
                        AbstractCollection sequences = ImmutableList.copyOf(new transform.ItemSequence[]{new transform.ItemSequence(items)});
                        // The collection built just above holds exactly one sequence, so this
                        // check passes.
                        mediabase.Checks.requireArgument("The composition must contain at least one EditedMediaItemSequence.",
                                !sequences.isEmpty());
                        ImmutableList sequenceList = ImmutableList.copyOf(sequences);
                        transform.ItemEffects noEffects = transform.ItemEffects.NONE;
                        // The output name is built from the first clip's name and "merged"; the
                        // result goes to the callback created with code 4.
                        RecordingUtils.exportEditedVideo(activity, new compose.MediaComposition(sequenceList, noEffects, true),
                                RecordingUtils.buildExportFileName(firstName, "merged"), 0, callback);
                    }
                }
                return;
            }
            case 2: {
                ColorMatrixCallback filterCallback = (ColorMatrixCallback) owner;
                int[] selection = (int[]) payload;
                ColorMatrix[] matrices = (ColorMatrix[]) extra;
                // selection[0] holds the chosen index and must be a valid index into matrices.
                int selected = selection[0];
                filterCallback.applyMatrix(selected, matrices[selected]);
                return;
            }
            default: {
                TvActivity activity = (TvActivity) owner;
                Uri uri = (Uri) payload;
                LinearLayout itemLayout = (LinearLayout) extra;
                // The scheme is compared without regard to case; "file" URIs are deleted through
                // File, and every other scheme through the ContentResolver.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    // A null path is replaced with an empty string because the File constructor
                    // throws NullPointerException on null.
                    File file = new File(uri.getPath() != null ? uri.getPath() : "");
                    if (file.exists()) {
                        deleted = file.delete();
                    }
                } else {
                    try {
                        // The returned row count is not checked, so only an exception marks the
                        // delete as failed.
                        activity.getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        deleted = false;
                    }
                }
                if (deleted) {
                    // When the last row goes, the empty view is shown, the header is hidden and
                    // the buttons lose their explicit down-focus target, since no rows remain
                    // below them.
                    activity.recordingsContainer.removeView(itemLayout);
                    if (activity.recordingsContainer.getChildCount() == 0) {
                        activity.emptyView.setVisibility(View.VISIBLE);
                        View header = activity.listHeader;
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        activity.primaryButton.setNextFocusDownId(View.NO_ID);
                        activity.secondaryButton.setNextFocusDownId(View.NO_ID);
                        View extraButton = activity.extraButton;
                        if (extraButton != null) {
                            extraButton.setNextFocusDownId(View.NO_ID);
                        }
                    }
                } else {
                    // On failure the row stays in place and only a short toast is shown.
                    Toast.makeText(activity, activity.getString(2131559163), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
