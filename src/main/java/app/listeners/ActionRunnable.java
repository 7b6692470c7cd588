/*
 * Runs one of several media actions for the main screen, picked by the mode passed to the
 * constructor. Mode 0 opens the screenshot dialog. Mode 1 offers the shared Uri through a send
 * chooser and clears the screenshot selection. Mode 2 copies the first audio track of a video into
 * a fresh m4a file in the cache, then hands the outcome to the UI thread. Any other mode does the
 * same as mode 1, but uses a video chooser title and clears the recording selection instead. Every
 * branch reads and changes state that the activity owns.
 */
package app.listeners;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.broadcast.ExtractResultTask;
import app.util.ToastHelper;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.File;
import java.nio.ByteBuffer;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the switch branch: 0, 1 and 2 have their own branches, and every other value falls
     * to the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;

    public ActionRunnable(MainActivity activity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The dialog is skipped while the first panel exists and is visible, so it cannot
                // open on top of that panel.
                if (activity.firstPanelView == null
                        || activity.firstPanelView.getVisibility() != View.VISIBLE) {
                    activity.showScreenshotDialog(uri, activity.getDisplayName(uri, "Screenshot"));
                }
                break;
            case 1:
                // Nothing is shown or started on an activity that is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (uri == null) {
                        ToastHelper.show(activity, R.string.toast_no_recordings_to_share, activity, Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.show(activity, R.string.toast_zipping, activity, Toast.LENGTH_SHORT);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/zip");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Lets the app chosen in the chooser read the content Uri without
                            // holding its own permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
                        } catch (Exception e) {
                            ToastHelper.show(activity, R.string.toast_zip_failed, activity, Toast.LENGTH_LONG);
                        }
                        // Selection mode is cleared even when the chooser failed to start, so the
                        // list always leaves selection after a share attempt.
                        activity.screenshotSelectionMode = false;
                        activity.selectedScreenshots.clear();
                        activity.refreshScreenshots();
                    }
                }
                break;
            case 2:
                // The shared cache folder is emptied before each extraction, so it holds at most
                // the newest file; failures from mkdirs and delete are ignored.
                File cacheDir = new File(activity.getCacheDir(), "shared");
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
                File[] existing = cacheDir.listFiles();
                if (existing != null) {
                    for (File old : existing) {
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            old.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The millisecond timestamp gives each extraction its own file name.
                File audioFile = new File(cacheDir, "audio-" + System.currentTimeMillis() + ".m4a");
                MediaExtractor extractor = new MediaExtractor();
                MediaMuxer muxer = null;
                // 0 = no audio track, 1 = extracted, -1 = failed or empty
                int result = 0;
                // Stays true until a sample is written; the finally block uses it to delete an
                // output file that holds no audio.
                boolean firstSample = true;
                try {
                    extractor.setDataSource(activity, uri, null);
                    int audioTrackIndex = -1;
                    MediaFormat audioFormat = null;
                    // Takes the first track whose MIME type starts with "audio/"; any later audio
                    // tracks are ignored.
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio/")) {
                            audioTrackIndex = i;
                            audioFormat = format;
                            break;
                        }
                    }
                    // With no audio track, result stays 0 and no muxer is created, so the finally
                    // block only releases the extractor and deletes the unused file.
                    if (audioTrackIndex >= 0) {
                        extractor.selectTrack(audioTrackIndex);
                        muxer = new MediaMuxer(audioFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        // addTrack must come before start, and writeSampleData is only valid after
                        // start.
                        int muxerTrackIndex = muxer.addTrack(audioFormat);
                        muxer.start();
                        int bufSize;
                        if (audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            // The buffer is at least 256 KiB, larger when the format declares a
                            // bigger maximum input size: 524288 gives 512 KiB, 4096 stays at 256
                            // KiB.
                            bufSize = Math.max(256 * 1024, audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        } else {
                            bufSize = 256 * 1024;
                        }
                        ByteBuffer buffer = ByteBuffer.allocate(bufSize);
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        while (true) {
                            // A negative size marks the end of the track.
                            int sampleSize = extractor.readSampleData(buffer, 0);
                            if (sampleSize < 0) {
                                break;
                            }
                            bufferInfo.offset = 0;
                            bufferInfo.size = sampleSize;
                            bufferInfo.presentationTimeUs = extractor.getSampleTime();
                            // The extractor's sync flag is mapped to the codec key-frame flag that
                            // the muxer expects.
                            bufferInfo.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            muxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo);
                            firstSample = false;
                            extractor.advance();
                        }
                        // A track that produced no samples is reported as -1 rather than as a
                        // success.
                        result = firstSample ? -1 : 1;
                    }
                } catch (Exception e) {
                    Log.w("MainActivity", "Audio extract failed: " + e);
                    result = -1;
                } finally {
                    if (muxer != null) {
                        try {
                            // stop and release are guarded one at a time, so a failing stop, for
                            // example after zero samples, still lets release run.
                            muxer.stop();
                        } catch (Exception ignored) {
                        }
                        try {
                            muxer.release();
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        extractor.release();
                    } catch (Exception ignored) {
                    }
                    if (firstSample) {
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            audioFile.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The result is posted to the UI thread because run may execute off it; the file
                // is passed even when it was deleted, together with the code.
                activity.runOnUiThread(new ExtractResultTask(result, 1, activity, audioFile));
                break;
            default:
                // Same share flow as mode 1, except for the chooser title and the recording-side
                // selection state it resets.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (uri == null) {
                        ToastHelper.show(activity, R.string.toast_no_recordings_to_share, activity, Toast.LENGTH_LONG);
                        break;
                    } else {
                        ToastHelper.show(activity, R.string.toast_zipping, activity, Toast.LENGTH_SHORT);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/zip");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title_video)));
                        } catch (Exception e) {
                            ToastHelper.show(activity, R.string.toast_zip_failed, activity, Toast.LENGTH_LONG);
                        }
                        activity.recordingSelectionMode = false;
                        activity.selectedRecordings.clear();
                        activity.refreshRecordings();
                        break;
                    }
                }
        }
    }
}
