/*
 * Ties TV preview playback to a TextureView's surface. When the surface becomes available it is
 * wrapped in a Surface and playback of the uri starts; when it is destroyed, playback stops. Size
 * changes and frame updates are ignored.
 */
package app.listeners;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import de.zallarex.screen.recording.app.TvActivity;

public final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    public final TvActivity activity;
    public final Uri uri;

    public SurfaceTextureHandler(TvActivity tvActivity, Uri uri) {
        this.activity = tvActivity;
        this.uri = uri;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        TvActivity tvActivity = this.activity;
        Uri uri = this.uri;
        long[] jArr = TvActivity.durationsMs;
        // A new Surface is made each time the texture becomes available, so every availability
        // starts the preview afresh.
        tvActivity.playPreview(uri, new Surface(surfaceTexture));
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        TvActivity tvActivity = this.activity;
        long[] jArr = TvActivity.durationsMs;
        tvActivity.stopPlayback();
        // Returning true lets the TextureView release the SurfaceTexture itself after playback has
        // stopped.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
