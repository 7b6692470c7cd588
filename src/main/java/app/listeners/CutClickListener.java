/*
 * On confirmation, removes one time range from a recording by exporting the parts before and after
 * it as a single sequence, under a name tagged "cut". Only the first element of the start and end
 * arrays is read, at click time, so values written into them after construction are the ones used.
 */
package app.listeners;

import android.content.DialogInterface;
import android.net.Uri;

import com.google.common.collect.ImmutableList;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.util.AbstractCollection;
import java.util.ArrayList;

public final class CutClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Uri uri;
    public final String fileName;
    public final long[] startsMs;
    public final long[] endsMs;
    public final long durationMs;
    public final UriActionCallback callback;

    public CutClickListener(MainActivity activity, Uri uri, String fileName,
                     long[] startsMs, long[] endsMs, long durationMs,
                     UriActionCallback callback) {
        this.activity = activity;
        this.uri = uri;
        this.fileName = fileName;
        this.startsMs = startsMs;
        this.endsMs = endsMs;
        this.durationMs = durationMs;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        var startArr = startsMs;
        var endArr = endsMs;
        var mainActivity = this.activity;
        long cutStartMs = startArr[0];
        long cutEndMs = endArr[0];
        var keepItems = new ArrayList();
        // The leading part is kept only if the cut starts more than 100 ms in; a cut of 50–4000 in
        // a 10000 ms clip keeps only 4000–10000.
        if (cutStartMs > 100) keepItems.add(RecordingUtils.createClippedMediaItem(uri, 0, cutStartMs));
        // The trailing part is kept only if the cut ends more than 100 ms before the end.
        if (cutEndMs < durationMs - 100) keepItems.add(RecordingUtils.createClippedMediaItem(uri, cutEndMs, durationMs));
        // A cut covering nearly the whole clip leaves nothing to export, so a toast is shown and
        // no export starts.
        if (keepItems.isEmpty()) {
            android.widget.Toast.makeText(mainActivity, R.string.toast_fix_failed, android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        AbstractCollection sequences = ImmutableList.copyOf(new transform.ItemSequence[]{new transform.ItemSequence(keepItems)});
        // The list holds exactly one sequence here, so this check passes.
        mediabase.Checks.requireArgument("The composition must contain at least one EditedMediaItemSequence.", !sequences.isEmpty());
        ImmutableList sequenceList = ImmutableList.copyOf(sequences);
        transform.ItemEffects effects = transform.ItemEffects.NONE;
        RecordingUtils.exportEditedVideo(mainActivity, new compose.MediaComposition(sequenceList, effects, true),
                RecordingUtils.buildExportFileName(fileName, "cut"), 0, callback);
    }
}
