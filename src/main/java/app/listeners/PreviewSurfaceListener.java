/*
 * TextureView listener that links one facecam preview to a camera in ScreenRecordingService: kind
 * 0 drives the back camera, any other kind the front one. When the surface appears, it resets the
 * reopen counter and opens the camera onto the surface. It then arms a 3-second watchdog on
 * uiHandler and sizes the preview transform. Each new frame refreshes the last-frame time and
 * resets the counter, and destroying the surface cancels the watchdog and releases the camera. All
 * of this state is kept on the service.
 */
package app.listeners;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.view.TextureView;

import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener 
{
    public final ScreenRecordingService service;
    public final int kind;

    public PreviewSurfaceListener(ScreenRecordingService service, int kind) 
    { 
        this.kind = kind; 
        this.service = service; 
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        switch (kind) 
        {
            case 0:
                // Reset before opening, so the new surface starts counting reopen attempts from
                // zero.
                service.backFacecamReopenAttempts = 0;
                service.openBackCamera(surfaceTexture);
                Handler uiHandler = service.uiHandler;

                // Any watchdog already armed is cancelled first, so only one is pending per
                // camera.
                if (service.backFacecamOpenTimeout != null) 
                { 
                    uiHandler.removeCallbacks(service.backFacecamOpenTimeout); 
                    service.backFacecamOpenTimeout = null; 
                }
                // Seeded with the open time, so the watchdog measures from now even before the
                // first frame arrives.
                service.backFacecamLastFrameTime = SystemClock.elapsedRealtime();
                service.backFacecamOpenTimeout = new ServiceActionTask(service, 14);
                // ServiceActionTask kind 14 runs after 3000 ms unless the surface is destroyed or
                // becomes available again first.
                uiHandler.postDelayed(service.backFacecamOpenTimeout, 3000L);
                int backSize = service.getBackBubbleSize();
                // The transform is square: the bubble size is used for both width and height.
                service.updateBackTransform(backSize, backSize);
                break;
            default:
                // The front side keeps the same bookkeeping in frontFacecamReopenAttempts and frontFacecamLastFrameTime.
                service.frontFacecamReopenAttempts = 0;
                service.openFrontCamera(surfaceTexture);
                uiHandler = service.uiHandler;

                if (service.facecamOpenTimeout != null) 
                { 
                    uiHandler.removeCallbacks(service.facecamOpenTimeout); 
                    service.facecamOpenTimeout = null; 
                }
                service.frontFacecamLastFrameTime = SystemClock.elapsedRealtime();
                // The front camera's watchdog is ServiceActionTask kind 13, kept in
                // facecamOpenTimeout.
                service.facecamOpenTimeout = new ServiceActionTask(service, 13);
                uiHandler.postDelayed(service.facecamOpenTimeout, 3000L);
                int facecamSize = service.getFacecamSize();
                service.updateFacecamTransform(facecamSize, facecamSize);
                break;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) 
    {
        switch (kind) 
        {
            case 0:
                if (service.backFacecamOpenTimeout != null) 
                { 
                    service.uiHandler.removeCallbacks(service.backFacecamOpenTimeout); 
                    service.backFacecamOpenTimeout = null; 
                }
                service.releaseBackCamera();
                // Returning true lets the TextureView release the SurfaceTexture itself; nothing
                // renders into it after this.
                return true;
            default:
                if (service.facecamOpenTimeout != null)
                {
                    service.uiHandler.removeCallbacks(service.facecamOpenTimeout);
                    service.facecamOpenTimeout = null;
                }

                service.releaseFrontCamera();
                return true;
        }
    }

    @Override 
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) 
    {
        switch (kind) 
        {
            case 0:
                // The new w and h are ignored; the transform is rebuilt from the service's bubble
                // size.
                int backSize = service.getBackBubbleSize();
                service.updateBackTransform(backSize, backSize);
                break;
            default:
                int facecamSize = service.getFacecamSize();
                service.updateFacecamTransform(facecamSize, facecamSize);
                break;
        }
    }

    @Override 
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) 
    {
        switch (kind) 
        {
            case 0:
                // Each frame counts as proof the camera is alive: the timestamp is refreshed and
                // the reopen counter cleared.
                service.backFacecamLastFrameTime = SystemClock.elapsedRealtime();
                service.backFacecamReopenAttempts = 0;
                break;
            default:
                service.frontFacecamLastFrameTime = SystemClock.elapsedRealtime();
                service.frontFacecamReopenAttempts = 0;
                break;
        }
    }
}
