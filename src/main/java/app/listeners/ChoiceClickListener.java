/*
 * Handles clicks for two dialogs: the list of edit tools for one recording, and the confirm button
 * of the split dialog that one of those tools opens. In menu mode (kind 0), onClick logs the
 * chosen tool and then does one of three things: exports at once, opens a follow-up list or starts
 * a background thread, or builds a trim, cut or split dialog. Those dialogs store seek positions
 * in single-element long arrays that the thumbnail tasks, seek listeners and confirm handlers
 * share, so a handler reads the last positions the user chose. The split dialog's confirm handler
 * is a kind-1 instance of this class, which checks the split point, builds two file names and
 * exports the first part.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.R6;

import de.zallarex.screen.recording.app.MainActivity;

import app.events.BackgroundTask;
import transform.EditedItem;
import transform.ItemEffects;
import app.util.ToastHelper;
import mediaitem.MediaEntry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * onClick branches on kind. The five-argument menu constructor sets it to 0 and the split
     * constructor sets it to 1; it never changes after construction.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Length of the recording in milliseconds. It drives the 2000 ms minimum, the seek ranges and
     * the 500 ms margins of the split check.
     */
    public final long duration;
    public final String fileName;
    /**
     * Holds a UriActionCallback when kind is 0 and the long[] position holder when kind is 1.
     * onClick casts it according to kind, so each constructor must stay paired with its kind
     * value.
     */
    public final Object payload;
    public final Uri uri;

    /**
     * Menu mode. The callback goes to the exports and follow-up listeners of most tools, but not
     * to the trim dialog's OK handler, the split dialog or showGifDialog.
     */
    public ChoiceClickListener(MainActivity activity, Uri uri, String fileName, long duration, UriActionCallback callback) {
        this.kind = 0;
        this.activity = activity;
        this.uri = uri;
        this.fileName = fileName;
        this.duration = duration;
        this.payload = callback;
    }

    /**
     * Split mode. newRange is the same array the split dialog's seek listener keeps writing to;
     * only element 0 is read, and only when the button is clicked, so the position is the one
     * current at click time.
     */
    public ChoiceClickListener(MainActivity activity, Uri uri, String newFileName, long[] newRange, long duration) {
        this.kind = 1;
        this.activity = activity;
        this.uri = uri;
        this.fileName = newFileName;
        this.payload = newRange;
        this.duration = duration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (this.kind) {
            case 0:
                UriActionCallback callback = (UriActionCallback) this.payload;
                // Only positions 0 to 11 are logged with their TOOL_NAMES entry. Any index still
                // reaches the switch below, where anything not matched by cases 0 to 10 goes to
                // the default branch.
                if (index >= 0 && index < 12) {
                    String tool = MainActivity.TOOL_NAMES[index];
                    RecordingUtils.logEventWithParam("edit_option_selected", "option", tool);
                }
                MainActivity mainActivity = activity;
                Uri sourceUri = uri;
                String sourceFileName = fileName;
                long durationMs = duration;
                // No case waits for a result: each one builds a dialog, opens a sub-list, starts a
                // thread or starts an export, then returns.
                switch (index) {
                    case 0: {
                        // Trim, cut, split, crop and zoom first check that the Uri can still be
                        // opened. If it cannot, only the unavailable-media message is shown.
                        if (!MainActivity.isUriAccessible(mainActivity, sourceUri)) {
                            mainActivity.showMediaUnavailable(null);
                            break;
                        } else {
                            // A recording under 2000 ms (for example 1500 ms) gets a short toast
                            // and no dialog. Exactly 2000 ms passes.
                            if (durationMs < 2000L) {
                                ToastHelper.show(mainActivity, 2131559096, mainActivity, Toast.LENGTH_SHORT);
                                break;
                            } else {
                                // 1280x720 is the fallback size used when the retriever cannot
                                // open the source or reports no size. Any exception, including a
                                // non-numeric value, keeps whatever has already been parsed and
                                // the fallback for the rest.
                                int width = 1280;
                                int height = 720;
                                // try-with-resources releases the retriever even when
                                // setDataSource or a parse throws.
                                try (MediaMetadataRetriever wRetriever = new MediaMetadataRetriever()) {
                                    wRetriever.setDataSource(mainActivity, sourceUri);
                                    String wStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String hStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    if (wStr != null) width = Integer.parseInt(wStr);
                                    if (hStr != null) height = Integer.parseInt(hStr);
                                } catch (Exception ignored) {
                                }

                                // The whole dialog body is built in code as one vertical
                                // LinearLayout with 20 dp side padding.
                                LinearLayout ll = new LinearLayout(mainActivity);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                int dp20 = mainActivity.dpToPx(20);
                                ll.setPadding(dp20, mainActivity.dpToPx(12), dp20, mainActivity.dpToPx(4));

                                int thumbWidth = mainActivity.dpToPx(140);
                                // Thumbnails keep the video's aspect ratio at a fixed width. If
                                // dpToPx(140) returns 420 and the video is 1920x1080, then
                                // 420*1080/1920 = 236.25, which rounds to 236. Math.max(1, width)
                                // avoids dividing by zero when the metadata reports width 0.
                                int thumbHeight = (int) Math.round((double) thumbWidth * height / Math.max(1, width));

                                LinearLayout thumbsRow = new LinearLayout(mainActivity);
                                thumbsRow.setOrientation(LinearLayout.HORIZONTAL);
                                thumbsRow.setGravity(Gravity.CENTER_HORIZONTAL);

                                ImageView startImage = new ImageView(mainActivity);
                                startImage.setBackgroundResource(2131099682);
                                startImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
                                startParams.setMarginEnd(mainActivity.dpToPx(8));
                                thumbsRow.addView(startImage, startParams);

                                ImageView endImage = new ImageView(mainActivity);
                                endImage.setBackgroundResource(2131099682);
                                endImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbsRow.addView(endImage, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));

                                LinearLayout.LayoutParams thumbsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                thumbsParams.setMargins(0, 0, 0, mainActivity.dpToPx(14));
                                ll.addView(thumbsRow, thumbsParams);

                                LinearLayout trimLayout = new LinearLayout(mainActivity);
                                trimLayout.setOrientation(LinearLayout.HORIZONTAL);
                                TextView labelA = new TextView(mainActivity);
                                labelA.setText(mainActivity.getString(2131559117));
                                labelA.setTextColor(mainActivity.getColor(2130968597));
                                labelA.setTextSize(14.0f);
                                labelA.setTypeface(Typeface.DEFAULT_BOLD);
                                labelA.setMinWidth(mainActivity.dpToPx(56));
                                TextView valueA = new TextView(mainActivity);
                                valueA.setText("0:00");
                                valueA.setTextColor(mainActivity.getColor(2130968578));
                                valueA.setTextSize(14.0f);
                                trimLayout.addView(labelA);
                                trimLayout.addView(valueA);
                                ll.addView(trimLayout);

                                SeekBar seekBarA = new SeekBar(mainActivity);
                                // Both bars run from 0 to 1000, so progress is a fraction of the
                                // recording in thousandths, whatever its length.
                                seekBarA.setMax(1000);
                                seekBarA.setProgress(0);
                                LinearLayout.LayoutParams seekParamsA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                seekParamsA.setMargins(0, mainActivity.dpToPx(6), 0, mainActivity.dpToPx(16));
                                ll.addView(seekBarA, seekParamsA);

                                LinearLayout trimLayout2 = new LinearLayout(mainActivity);
                                trimLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                TextView labelB = new TextView(mainActivity);
                                labelB.setText(mainActivity.getString(2131559114));
                                labelB.setTextColor(mainActivity.getColor(2130968597));
                                labelB.setTextSize(14.0f);
                                labelB.setTypeface(Typeface.DEFAULT_BOLD);
                                labelB.setMinWidth(mainActivity.dpToPx(56));
                                TextView valueB = new TextView(mainActivity);
                                // The end label starts at the full length, which matches endHolder
                                // and the end bar at progress 1000.
                                valueB.setText(MainActivity.formatDuration(durationMs));
                                valueB.setTextColor(mainActivity.getColor(2130968578));
                                valueB.setTextSize(14.0f);
                                trimLayout2.addView(labelB);
                                trimLayout2.addView(valueB);
                                ll.addView(trimLayout2);

                                SeekBar seekBarB = new SeekBar(mainActivity);
                                seekBarB.setMax(1000);
                                seekBarB.setProgress(1000);
                                LinearLayout.LayoutParams seekParamsB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                seekParamsB.setMargins(0, mainActivity.dpToPx(6), 0, mainActivity.dpToPx(16));
                                ll.addView(seekBarB, seekParamsB);

                                TextView lenText = new TextView(mainActivity);
                                // The length text starts at the full duration and is passed to
                                // both progress listeners below.
                                lenText.setText(mainActivity.getString(2131559116, MainActivity.formatDuration(durationMs)));
                                lenText.setTextColor(mainActivity.getColor(2130968599));
                                lenText.setTextSize(13.0f);
                                ll.addView(lenText);

                                TextView tipText = new TextView(mainActivity);
                                tipText.setText(mainActivity.getString(2131559115));
                                tipText.setTextColor(mainActivity.getColor(2130968599));
                                tipText.setTextSize(12.0f);
                                LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                tipParams.setMargins(0, mainActivity.dpToPx(8), 0, 0);
                                ll.addView(tipText, tipParams);

                                // One-element arrays let the seek listeners, thumbnail tasks and
                                // OK handler share the same mutable positions. The trim starts as
                                // the whole recording, from 0 to durationMs.
                                long[] startHolder = {0};
                                long[] endHolder = {durationMs};
                                // One single-thread executor serves both thumbnail tasks, so start
                                // and end frames are extracted one after the other, never at the
                                // same time.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                long[] startResult = {0};
                                long[] endResult = {0};
                                // Each slot holds the pending runnable for one side. It is shared
                                // with that side's SeekDebounceTask and later handed to
                                // DismissCleanup.
                                Runnable[] debounceA = new Runnable[]{null};
                                Runnable[] debounceB = new Runnable[]{null};

                                // Each task gets its own debounce slot, position holder, result
                                // slot and target ImageView, but both get the shared executor and
                                // the same thumbnail size.
                                SeekDebounceTask frameA = new SeekDebounceTask(mainActivity, debounceA, startHolder, startResult, executor, sourceUri, thumbWidth, thumbHeight, startImage, 3);
                                SeekDebounceTask runnableFrameB = new SeekDebounceTask(mainActivity, debounceB, endHolder, endResult, executor, sourceUri, thumbWidth, thumbHeight, endImage, 4);

                                // Running both tasks once, before any listener exists, loads the
                                // first thumbnails for positions 0 and durationMs.
                                frameA.run();
                                runnableFrameB.run();

                                // The start and end listeners get the two holders in swapped
                                // order, the trailing values 0 and 1, and the same lenText.
                                seekBarA.setOnSeekBarChangeListener(new SeekBarProgressListener(mainActivity, durationMs, endHolder, startHolder, valueA, lenText, frameA, 0));
                                seekBarB.setOnSeekBarChangeListener(new SeekBarProgressListener(mainActivity, durationMs, startHolder, endHolder, valueB, lenText, runnableFrameB, 1));

                                // The OK handler gets the same startHolder and endHolder arrays,
                                // so it reads whatever the seek listeners stored last. Cancel has
                                // no handler and only dismisses.
                                Dialog trimDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                        .setTitle(mainActivity.getString(2131558630))
                                        .setView(ll)
                                        .setPositiveButton(mainActivity.getString(2131558479), new DialogClickAction(mainActivity, sourceUri, sourceFileName, startHolder, endHolder, 0))
                                        .setNegativeButton(mainActivity.getString(2131558439), null)
                                        .create();

                                // The dismiss listener fires however the dialog closes, and it
                                // receives both debounce slots and the executor.
                                trimDialog.setOnDismissListener(new DismissCleanup(mainActivity, debounceA, debounceB, executor, 1));
                                trimDialog.show();
                                break;
                            }
                        }
                    }
                    case 1: {
                        if (!MainActivity.isUriAccessible(mainActivity, sourceUri)) {
                            mainActivity.showMediaUnavailable(null);
                            break;
                        } else {
                            if (durationMs < 2000L) {
                                ToastHelper.show(mainActivity, 2131559096, mainActivity, Toast.LENGTH_SHORT);
                                break;
                            } else {
                                // The cut dialog uses the same guards, fallback size and thumbnail
                                // sizing as trim, with a hint line above the thumbnails.
                                LinearLayout ll = new LinearLayout(mainActivity);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                int dp20 = mainActivity.dpToPx(20);
                                ll.setPadding(dp20, mainActivity.dpToPx(12), dp20, mainActivity.dpToPx(4));

                                TextView hint = new TextView(mainActivity);
                                hint.setText(mainActivity.getString(2131558535));
                                hint.setTextColor(mainActivity.getColor(2130968599));
                                hint.setTextSize(13.0f);
                                ll.addView(hint);

                                int width = 1280;
                                int height = 720;
                                try (MediaMetadataRetriever wRetriever = new MediaMetadataRetriever()) {
                                    wRetriever.setDataSource(mainActivity, sourceUri);
                                    String wStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String hStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    if (wStr != null) width = Integer.parseInt(wStr);
                                    if (hStr != null) height = Integer.parseInt(hStr);
                                } catch (Exception ignored) {
                                }

                                int thumbWidth = mainActivity.dpToPx(140);
                                int thumbHeight = (int) Math.round((double) thumbWidth * height / Math.max(1, width));

                                LinearLayout thumbsRow = new LinearLayout(mainActivity);
                                thumbsRow.setOrientation(LinearLayout.HORIZONTAL);
                                thumbsRow.setGravity(Gravity.CENTER_HORIZONTAL);

                                ImageView startImage = new ImageView(mainActivity);
                                startImage.setBackgroundResource(2131099682);
                                startImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
                                startParams.setMarginEnd(mainActivity.dpToPx(8));
                                thumbsRow.addView(startImage, startParams);

                                ImageView endImage = new ImageView(mainActivity);
                                endImage.setBackgroundResource(2131099682);
                                endImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbsRow.addView(endImage, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));

                                LinearLayout.LayoutParams thumbsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                thumbsParams.setMargins(0, mainActivity.dpToPx(12), 0, mainActivity.dpToPx(14));
                                ll.addView(thumbsRow, thumbsParams);

                                // The default selection is the middle tenth of the recording. For
                                // 10000 ms, 0.45 and 0.55 give 4500 and 5500 ms, matching bar
                                // progress 450 and 550.
                                long[] startHolder = {Math.round((double) durationMs * 0.45)};
                                long[] endHolder = {Math.round((double) durationMs * 0.55)};

                                TextView startValue = new TextView(mainActivity);
                                startValue.setTextColor(mainActivity.getColor(2130968578));
                                startValue.setTextSize(14.0f);
                                mainActivity.addInfoRow(ll, mainActivity.getString(2131559117), startValue);
                                SeekBar seekBarA = new SeekBar(mainActivity);
                                seekBarA.setMax(1000);
                                seekBarA.setProgress(450);
                                ll.addView(seekBarA);

                                TextView endValue = new TextView(mainActivity);
                                endValue.setTextColor(mainActivity.getColor(2130968578));
                                endValue.setTextSize(14.0f);
                                mainActivity.addInfoRow(ll, mainActivity.getString(2131559114), endValue);
                                SeekBar seekBarB = new SeekBar(mainActivity);
                                seekBarB.setMax(1000);
                                seekBarB.setProgress(550);
                                ll.addView(seekBarB);

                                TextView summary = new TextView(mainActivity);
                                summary.setTextColor(mainActivity.getColor(2130968599));
                                summary.setTextSize(13.0f);
                                LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                summaryParams.setMargins(0, mainActivity.dpToPx(8), 0, 0);
                                ll.addView(summary, summaryParams);

                                // This dialog again has its own single-thread executor shared by
                                // its two frame tasks.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                long[] startResult = {0};
                                long[] endResult = {0};
                                Runnable[] debounceA = new Runnable[]{null};
                                Runnable[] debounceB = new Runnable[]{null};

                                SeekDebounceTask frameA = new SeekDebounceTask(mainActivity, debounceA, startHolder, startResult, executor, sourceUri, thumbWidth, thumbHeight, startImage, 5);
                                SeekDebounceTask frameB = new SeekDebounceTask(mainActivity, debounceB, endHolder, endResult, executor, sourceUri, thumbWidth, thumbHeight, endImage, 6);
                                // DurationTextUpdater is given both value labels, both holders and
                                // the summary. It runs once before the dialog is shown and is
                                // passed to both sync listeners.
                                DurationTextUpdater updateText = new DurationTextUpdater(mainActivity, startValue, startHolder, endValue, endHolder, summary);

                                updateText.run();
                                frameA.run();
                                frameB.run();

                                // Each SeekBarSyncListener receives its own holder, the other
                                // holder, the other seek bar and both frame tasks with its own
                                // first. The end listener differs only by the extra byte argument.
                                seekBarA.setOnSeekBarChangeListener(new SeekBarSyncListener(startHolder, durationMs, endHolder, seekBarB, updateText, frameA, frameB));
                                seekBarB.setOnSeekBarChangeListener(new SeekBarSyncListener(endHolder, durationMs, startHolder, seekBarA, updateText, frameB, frameA, (byte) 0));

                                // Unlike the trim OK handler, CutClickListener also receives
                                // durationMs and the menu callback.
                                Dialog cutDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                        .setTitle(2131558998)
                                        .setView(ll)
                                        .setNegativeButton(2131558439, null)
                                        .setPositiveButton(2131558998, new CutClickListener(mainActivity, sourceUri, sourceFileName, startHolder, endHolder, durationMs, callback))
                                        .create();

                                // The trailing 2 here, against 1 in the trim dialog, lets one
                                // DismissCleanup class serve both dialogs.
                                cutDialog.setOnDismissListener(new DismissCleanup(mainActivity, debounceA, debounceB, executor, 2));
                                cutDialog.show();
                                break;
                            }
                        }
                    }
                    case 2: {
                        if (!MainActivity.isUriAccessible(mainActivity, sourceUri)) {
                            mainActivity.showMediaUnavailable(null);
                            break;
                        } else {
                            if (durationMs < 2000L) {
                                ToastHelper.show(mainActivity, 2131559096, mainActivity, Toast.LENGTH_SHORT);
                                break;
                            } else {
                                LinearLayout ll = new LinearLayout(mainActivity);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                int dp20 = mainActivity.dpToPx(20);
                                ll.setPadding(dp20, mainActivity.dpToPx(12), dp20, mainActivity.dpToPx(4));

                                TextView hint = new TextView(mainActivity);
                                hint.setText(mainActivity.getString(2131558958));
                                hint.setTextColor(mainActivity.getColor(2130968599));
                                hint.setTextSize(13.0f);
                                ll.addView(hint);

                                int width = 1280;
                                int height = 720;
                                try (MediaMetadataRetriever wRetriever = new MediaMetadataRetriever()) {
                                    wRetriever.setDataSource(mainActivity, sourceUri);
                                    String wStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String hStr = wRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    if (wStr != null) width = Integer.parseInt(wStr);
                                    if (hStr != null) height = Integer.parseInt(hStr);
                                } catch (Exception ignored) {
                                }

                                // The split dialog shows one thumbnail, 150 dp wide instead of
                                // 140.
                                int thumbWidth = mainActivity.dpToPx(150);
                                int thumbHeight = (int) Math.round((double) thumbWidth * height / Math.max(1, width));

                                LinearLayout thumbsRow = new LinearLayout(mainActivity);
                                thumbsRow.setOrientation(LinearLayout.HORIZONTAL);
                                thumbsRow.setGravity(Gravity.CENTER_HORIZONTAL);

                                ImageView startImage = new ImageView(mainActivity);
                                startImage.setBackgroundResource(2131099682);
                                startImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbsRow.addView(startImage, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));

                                LinearLayout.LayoutParams thumbsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                thumbsParams.setMargins(0, mainActivity.dpToPx(12), 0, mainActivity.dpToPx(14));
                                ll.addView(thumbsRow, thumbsParams);

                                // The split point starts at the middle: 5000 ms of a 10000 ms
                                // recording, matching progress 500.
                                long[] startHolder = {Math.round((double) durationMs * 0.5)};

                                TextView startValue = new TextView(mainActivity);
                                startValue.setTextColor(mainActivity.getColor(2130968578));
                                startValue.setTextSize(14.0f);
                                mainActivity.addInfoRow(ll, mainActivity.getString(2131558957), startValue);
                                SeekBar seekBarA = new SeekBar(mainActivity);
                                seekBarA.setMax(1000);
                                seekBarA.setProgress(500);
                                ll.addView(seekBarA);

                                TextView summary = new TextView(mainActivity);
                                summary.setTextColor(mainActivity.getColor(2130968599));
                                summary.setTextSize(13.0f);
                                LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                summaryParams.setMargins(0, mainActivity.dpToPx(8), 0, 0);
                                ll.addView(summary, summaryParams);

                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                long[] startResult = {0};
                                Runnable[] debounceA = new Runnable[]{null};

                                SeekDebounceTask frameA = new SeekDebounceTask(mainActivity, debounceA, startHolder, startResult, executor, sourceUri, thumbWidth, thumbHeight, startImage, 0);
                                // TimeLabelUpdater gets the value label, the holder, the summary
                                // and the total length. It runs once before the dialog is shown.
                                TimeLabelUpdater updateSummary = new TimeLabelUpdater(mainActivity, startValue, startHolder, summary, durationMs);

                                updateSummary.run();
                                frameA.run();

                                // The single listener is given the holder, the length, the label
                                // updater and the frame task.
                                seekBarA.setOnSeekBarChangeListener(new ProgressSeekListener(startHolder, durationMs, updateSummary, frameA));

                                // The Split button's handler is a kind-1 ChoiceClickListener built
                                // on startHolder, so pressing it re-enters onClick's split branch
                                // with the last chosen position.
                                Dialog takeDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                        .setTitle(2131559010)
                                        .setView(ll)
                                        .setNegativeButton(2131558439, null)
                                        .setPositiveButton(2131559010, new ChoiceClickListener(mainActivity, sourceUri, sourceFileName, startHolder, durationMs))
                                        .create();

                                // With only one debounce slot, DialogDismissListener takes that
                                // slot and the executor instead of DismissCleanup.
                                takeDialog.setOnDismissListener(new DialogDismissListener(mainActivity, debounceA, executor));
                                takeDialog.show();
                                break;
                            }
                        }
                    }
                    case 3: {
                        // No dialog here: the whole source is wrapped with ItemEffects.NONE and
                        // exported at once under a name built with the "muted" tag, passing the
                        // menu callback.
                        MediaEntry mediaSource = MediaEntry.fromUri(sourceUri);
                        ItemEffects defaultOptions = ItemEffects.NONE;
                        RecordingUtils.exportComposition(mainActivity, new EditedItem(mediaSource, true, defaultOptions), RecordingUtils.buildExportFileName(sourceFileName, "muted"), 0, callback);
                        break;
                    }
                    case 4: {
                        // Cases 4, 5 and 9 open a second list whose clicks go to
                        // VideoEditDialogListener. Apart from the entries, the three differ only
                        // in its last argument: 1, 2 and 0.
                        CharSequence[] regions = new CharSequence[]{mainActivity.getString(2131559119), mainActivity.getString(2131559118)};
                        Dialog regionDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                .setTitle(2131559007)
                                .setItems(regions, new VideoEditDialogListener(mainActivity, sourceUri, sourceFileName, callback, 1))
                                .show();
                        break;
                    }
                    case 5: {
                        CharSequence[] crops = new CharSequence[]{mainActivity.getString(2131558756), mainActivity.getString(2131558757)};
                        Dialog cropDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                .setTitle(2131558755)
                                .setItems(crops, new VideoEditDialogListener(mainActivity, sourceUri, sourceFileName, callback, 2))
                                .show();
                        break;
                    }
                    case 6: {
                        // The two arrays are parallel: label i names factor i, so reorder both
                        // together. There is no 1.0 entry.
                        float[] speedValues = new float[]{0.5f, 0.75f, 1.25f, 1.5f, 2.0f};
                        CharSequence[] speedLabels = new CharSequence[]{"0.5x", "0.75x", "1.25x", "1.5x", "2x"};
                        Dialog speedDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                .setTitle(2131559009)
                                .setItems(speedLabels, new ActionClickListener(mainActivity, sourceUri, sourceFileName, speedValues, 0))
                                .show();
                        break;
                    }
                    case 7: {
                        // Cases 7 (crop) and 8 (zoom) differ only in zoom. The frame for the crop
                        // dialog is read on a new thread, not the UI thread.
                        boolean zoom = false;
                        if (!MainActivity.isUriAccessible(mainActivity, sourceUri)) {
                            mainActivity.showMediaUnavailable(null);
                            break;
                        } else {
                            (new Thread(new VideoFrameTask(sourceUri, callback, mainActivity, sourceFileName, zoom))).start();
                            break;
                        }
                    }
                    case 8: {
                        boolean zoom = true;
                        if (!MainActivity.isUriAccessible(mainActivity, sourceUri)) {
                            mainActivity.showMediaUnavailable(null);
                            break;
                        } else {
                            (new Thread(new VideoFrameTask(sourceUri, callback, mainActivity, sourceFileName, zoom))).start();
                            break;
                        }
                    }
                    case 9: {
                        // Three choices here, with VideoEditDialogListener mode 0.
                        CharSequence[] speeds = new CharSequence[]{mainActivity.getString(2131558525), mainActivity.getString(2131558524), mainActivity.getString(2131558526)};
                        Dialog speedDialog = new AlertDialog.Builder(mainActivity, 2131623936)
                                .setTitle(2131558996)
                                .setItems(speeds, new VideoEditDialogListener(mainActivity, sourceUri, sourceFileName, callback, 0))
                                .show();
                        break;
                    }
                    case 10: {
                        // BackgroundTask mode 3 runs on its own thread, so this branch returns
                        // without waiting.
                        Thread gifThread = new Thread(new BackgroundTask(mainActivity, sourceUri, sourceFileName, callback, 3));
                        gifThread.start();
                        break;
                    }
                    default: {
                        // Position 11, and any other index not matched above, opens the GIF dialog
                        // with the length, Uri and name, but no callback.
                        mainActivity.showGifDialog(durationMs, sourceUri, sourceFileName);
                        break;
                    }
                }
                break;
            default:
                // Splits the recording at the chosen position into two files.
                long[] range = (long[]) this.payload;
                // The split position must leave at least 500 ms on each side. For a 10000 ms
                // recording only 500 to 9500 is accepted; 300 or 9800 gives a long toast and no
                // export.
                long splitMs = range[0];
                // A new UriActionCallback with kind 6 stands in for the result handler, because
                // split mode holds no menu callback.
                UriActionCallback splitCallback = new UriActionCallback(activity, 6);

                if (splitMs < 500L || splitMs > duration - 500L) {
                    Toast.makeText(activity, 2131558636, Toast.LENGTH_LONG).show();
                    return;
                }

                String name = fileName;
                // A null or blank name falls back to a fixed base name.
                if (name == null || name.trim().isEmpty()) {
                    name = "screen-recording";
                }
                // Everything after the last dot is dropped, so "clip.final.mp4" becomes
                // "clip.final". A name whose only dot is at index 0, such as ".mp4", is kept whole
                // because the test is dotIndex > 0.
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex > 0) {
                    name = name.substring(0, dotIndex);
                }

                // Both output names come from the same base, with suffixes for the first and
                // second part.
                String firstName = R6.q(name, "_split_1.mp4");
                String secondName = R6.q(name, "_split_2.mp4");

                // The first part covers the source from 0 to splitMs.
                EditedItem clip = RecordingUtils.createClippedMediaItem(uri, 0L, splitMs);
                // The forwarder carries the source Uri, split point, full length, second name and
                // split callback, and is the callback of the first export.
                UriResultForwarder forwarder = new UriResultForwarder(activity, uri, splitMs, duration, secondName, splitCallback);
                // Only the first part's export is started here; this method makes no second export
                // call.
                RecordingUtils.exportComposition(activity, clip, firstName, 0, forwarder);
                break;
        }
    }
}
