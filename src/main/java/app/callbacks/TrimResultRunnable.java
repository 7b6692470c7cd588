package app.callbacks;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.Toast;

import app.listeners.UriActionCallback;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Posted on the main thread by TrimVideoTask when a trim ends: closes the processing dialog, then
 * shows the new recording (refreshed list and preview), or tells of the cancel or the error.
 */
public final class TrimResultRunnable implements Runnable {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final boolean success;
    public final Uri outUri;
    public final String outName;
    public final String error;

    public TrimResultRunnable(MainActivity activity, AlertDialog dialog, boolean success, Uri outUri, String outName, String error) {
        this.activity = activity;
        this.dialog = dialog;
        this.success = success;
        this.outUri = outUri;
        this.outName = outName;
        this.error = error;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (success) {
            Toast.makeText(activity, R.string.preview_trimmed, Toast.LENGTH_SHORT).show();
            new UriActionCallback(activity, UriActionCallback.KIND_PREVIEW).onUriSelected(outUri, outName);
        } else if (activity.trimCancelRequested) {
            Toast.makeText(activity, R.string.trim_cancelled, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.trim_failed_detail, error), Toast.LENGTH_LONG).show();
        }
    }
}
