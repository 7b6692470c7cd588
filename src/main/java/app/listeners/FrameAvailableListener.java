package app.listeners;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;

/**
 * Draws each new camera-less screen frame into the encoder surface, cropping and fitting it on the
 * render thread.
 */
public final class FrameAvailableListener
implements SurfaceTexture.OnFrameAvailableListener {
    public final RegionCropRenderer renderer;

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        RegionCropRenderer rs = this.renderer;
        // Frames that arrive after stop() or before the texture exists are dropped.
        if (!rs.running) {
            return;
        }
        SurfaceTexture st = rs.surfaceTexture;
        if (st == null) {
            return;
        }
        try {
            st.updateTexImage();
            rs.surfaceTexture.getTransformMatrix(rs.surfaceTransform);
            // The crop matrix is applied to texture coordinates first, then the producer's own
            // transform.
            Matrix.multiplyMM((float[])rs.mvpMatrix, (int)0, (float[])rs.surfaceTransform, (int)0, (float[])rs.displayMatrix, (int)0);
            int regionW = rs.regionWidth;
            int regionH = rs.regionHeight;
            int viewW = rs.viewWidth;
            int offX = 0;
            int offY = 0;
            int outW = regionW;
            int outH = regionH;
            // Fit the crop into the output keeping its aspect ratio (letterbox / pillarbox)
            if (viewW > 0) {
                int viewH = rs.viewHeight;
                if (viewH > 0) {
                    // Comparing cross products compares the two aspect ratios without division;
                    // long avoids int overflow. Example: region 1920x1080, view 1000x1000 gives
                    // 1,080,000 < 1,920,000, so outW = 1080 and offX = 420 (pillarbox).
                    long srcRatio = (long)viewW * (long)regionH;
                    long dstRatio = (long)regionW * (long)viewH;
                    if (srcRatio > dstRatio) {
                        outH = Math.min(regionH, Math.round((float)regionW * viewH / viewW));
                        offY = (regionH - outH) / 2;
                    } else if (srcRatio < dstRatio) {
                        outW = Math.min(regionW, Math.round((float)regionH * viewW / viewH));
                        offX = (regionW - outW) / 2;
                    }
                }
            }
            // The clear is only needed when bars are left outside the viewport.
            if (outW != regionW || outH != regionH) {
                GLES20.glClearColor((float)0.0f, (float)0.0f, (float)0.0f, (float)1.0f);
                GLES20.glClear((int)16384);
            }
            GLES20.glViewport((int)offX, (int)offY, (int)outW, (int)outH);
            GLES20.glUseProgram((int)rs.programHandle);
            GLES20.glActiveTexture((int)33984);
            GLES20.glBindTexture((int)36197, (int)rs.textureId);
            GLES20.glUniform1i((int)rs.sTextureLocation, (int)0);
            GLES20.glUniformMatrix4fv((int)rs.uTexMatrixLocation, (int)1, (boolean)false, (float[])rs.mvpMatrix, (int)0);
            ((Buffer)rs.vertexBuffer).position(0);
            GLES20.glVertexAttribPointer((int)rs.aPositionLocation, (int)2, (int)5126, (boolean)false, (int)0, rs.vertexBuffer);
            GLES20.glEnableVertexAttribArray((int)rs.aPositionLocation);
            ((Buffer)rs.textureBuffer).position(0);
            GLES20.glVertexAttribPointer((int)rs.aTextureCoordLocation, (int)2, (int)5126, (boolean)false, (int)0, rs.textureBuffer);
            GLES20.glEnableVertexAttribArray((int)rs.aTextureCoordLocation);
            GLES20.glDrawArrays((int)5, (int)0, (int)4);
            GLES20.glDisableVertexAttribArray((int)rs.aPositionLocation);
            GLES20.glDisableVertexAttribArray((int)rs.aTextureCoordLocation);
            // Stamps the output frame with the source frame's time so the encoder keeps the
            // original timing.
            EGLExt.eglPresentationTimeANDROID(rs.eglDisplay, rs.eglSurface, (long)rs.surfaceTexture.getTimestamp());
            if (!EGL14.eglSwapBuffers(rs.eglDisplay, rs.eglSurface)) {
                Log.w((String)"RegionCropRenderer", (String)("eglSwapBuffers failed: 0x" + Integer.toHexString(EGL14.eglGetError())));
                return;
            }
        }
        catch (RuntimeException e) {
            Log.e((String)"RegionCropRenderer", (String)"drawFrame failed", (Throwable)e);
        }
    }

    public FrameAvailableListener(RegionCropRenderer regionCropRenderer) {
        this.renderer = regionCropRenderer;
    }
}
