/*
 * Ties the preview player to the lifetime of a TextureView surface: a preview of the last
 * recording starts when the surface becomes available and the player is released when it is
 * destroyed. Both modes take the same path in every callback, and size changes and frame updates
 * do nothing.
 */
package app.listeners;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import de.zallarex.screen.recording.app.MainActivity;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final int mode;
    public final MainActivity activity;

    public SurfaceListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode) {
            // No preview starts without a recording or after a reset was requested, so a reset
            // stays in effect even if the surface comes back.
            case 0 -> {
                android.net.Uri lastUri = activity.lastRecordingUri;
                if (lastUri != null && !activity.resetRequested) {
                    activity.startPreview(lastUri, surface);
                }
            }
            default -> {
                // don't restart preview once a reset was requested
                android.net.Uri pendingUri = activity.lastRecordingUri;
                if (pendingUri != null && !activity.resetRequested) {
                    activity.startPreview(pendingUri, surface);
                }
            }
        }
    }

    /**
     * Size changes need no action; the player keeps rendering into the same SurfaceTexture.
     */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        int mode = this.mode;
        MainActivity activity = this.activity;
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0 -> {
                activity.releasePlayer();
                // Returning true lets the TextureView release the SurfaceTexture itself, so no
                // code may keep using this surface afterwards.
                return true;
            }
            default -> {
                activity.releasePlayer();
                return true;
            }
        }
    }

    /**
     * Called for every rendered frame, so it is kept empty.
     */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        int mode = this.mode;
        MainActivity activity = this.activity;
    }
}
