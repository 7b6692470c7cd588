/*
 * Plays a saved recording in a preview screen. onCreate reads the extras and finishes at once if
 * there is no URI. Otherwise it fills the title and duration and starts playback straight away.
 * Every click goes to onClick, which branches on the view id: play toggles between pause and
 * resume, upsell disables itself and opens MainActivity with GO_PRO, and any other view closes the
 * screen. resetUpsell restores the upsell button and is public, so it can be called from outside
 * this class.
 */
package de.zallarex.screen.recording.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.effect.DispatchRunnable;
import app.listeners.RecordingUtils;


/**
 * Shown after a recording is saved: its name and length, the recording playing, and an upsell to
 * the pro version. Started by RecordingStopper (or from the saved notification) with the extras
 * RECORDING_URI, RECORDING_DISPLAY_NAME and RECORDING_DURATION_MS.
 */
public class RecordingPreviewActivity extends Activity implements View.OnClickListener {

    public Uri recordingUri;
    public VideoView videoView;
    public TextView playButton;
    public TextView upsellButton;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(RecordingUtils.applyLargeScreenScale(RecordingUtils.applyNightMode(base)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String uri = intent.getStringExtra("de.zallarex.screen.recording.app.RECORDING_URI");
        // With no URI there is nothing to play, so the screen closes before setContentView; the
        // view fields then stay null.
        if (uri == null) {
            finish();
            return;
        }
        recordingUri = Uri.parse(uri);
        setContentView(R.layout.activity_recording_preview);
        // A missing name falls back to the generic recording string, and a missing duration to 0
        // ms.
        String name = intent.getStringExtra("de.zallarex.screen.recording.app.RECORDING_DISPLAY_NAME");
        ((TextView) findViewById(R.id.recording_preview_title)).setText(name != null ? name : getString(R.string.recording));
        ((TextView) findViewById(R.id.recording_preview_duration))
                .setText(MainActivity.formatDuration(intent.getLongExtra("de.zallarex.screen.recording.app.RECORDING_DURATION_MS", 0L)));
        videoView = findViewById(R.id.recording_preview_video);
        playButton = findViewById(R.id.recording_preview_play);
        upsellButton = findViewById(R.id.recording_preview_upsell);
        playButton.setOnClickListener(this);
        upsellButton.setOnClickListener(this);
        findViewById(R.id.recording_preview_close).setOnClickListener(this);
        videoView.setVideoURI(recordingUri);
        // Playback starts at once, so the button must start as pause; these two lines have to stay
        // in step.
        videoView.start();
        playButton.setText(R.string.preview_pause);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recording_preview_play) {
            // The label always names the next action: while playing, a tap pauses and the label
            // becomes play.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setText(R.string.preview_play);
            } else {
                videoView.start();
                playButton.setText(R.string.preview_pause);
            }
        } else if (id == R.id.recording_preview_upsell) {
            // The upsell is spent for a moment while the pro screen opens, then offered again.
            upsellButton.setEnabled(false);
            upsellButton.setText(R.string.recording_preview_upsell_opening);
            // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity at the top of its
            // task take the GO_PRO intent, instead of a new one being stacked.
            startActivity(new Intent(this, MainActivity.class)
                    .setAction("de.zallarex.screen.recording.app.GO_PRO")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // Posting on the button runs the task on the UI thread after 1500 ms, even if the pro
            // screen is still in front.
            upsellButton.postDelayed(new DispatchRunnable(9, this), 1500L);
        } else {
            // Only the close button reaches this branch, because only three views have this
            // listener.
            finish();
        }
    }

    /** Offers the upsell again. */
    public final void resetUpsell() {
        // upsellButton is still null if onCreate ended early without a URI.
        if (upsellButton != null) {
            upsellButton.setEnabled(true);
            upsellButton.setText(R.string.recording_preview_upsell);
        }
    }
}
