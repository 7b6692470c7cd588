/*
 * On dialog confirmation, reads the chosen start, end and frame-rate setting from shared
 * one-element arrays. It then shows a non-cancelable progress dialog and starts a background
 * GifExportTask, which receives that dialog and the expected frame count.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import app.gif.FrameRates;
import de.zallarex.screen.recording.app.MainActivity;

// Starts GIF export from a dialog selection.
public final class GifExportDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Uri outputUri;
    public final String outputName;
    public final long[] startTimes;
    public final long[] endTimes;
    public final int[] frameRates;
    public GifExportDialogListener(MainActivity activity, Uri outputUri, String outputName, long[] startTimes, long[] endTimes, int[] frameRates) {
        this.activity = activity;
        this.outputUri = outputUri;
        this.outputName = outputName;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
        this.frameRates = frameRates;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Uri uri = this.outputUri;
        String name = this.outputName;
        // Values are read at click time, so the latest choices made in the dialog are used.
        long startMs = this.startTimes[0];
        long endMs = this.endTimes[0];
        int frameRate = this.frameRates[0];
        // The frame count is the range in ms times frames per second, divided by 1000, with a
        // minimum of 1. A 2500 ms range at 10 fps gives 25 frames, and an empty range gives 1.
        int frameCount = (int) Math.max(1L, (endMs - startMs) * FrameRates.framesPerSecond(frameRate) / 1000L);
        // Reset before the task starts, so a cancel from an earlier export does not carry over.
        mainActivity.gifCancelled = false;
        AlertDialog dialog = new AlertDialog.Builder(mainActivity, 2131623936)
                .setTitle(mainActivity.getString(2131558618))
                .setMessage(mainActivity.getString(2131558617, new Object[]{0, frameCount}))
                .setCancelable(false)
                .setNegativeButton(mainActivity.getString(2131558439), new MainDialogClickListener(mainActivity, 14))
                .show();
        // The export runs on its own thread named gif-export, so this click handler returns at
        // once.
        new Thread(new GifExportTask(mainActivity, name, uri, startMs, endMs, frameRate, dialog, frameCount), "gif-export").start();
    }
}
