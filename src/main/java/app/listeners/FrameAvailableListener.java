/*
 * Draws each new frame from the renderer's SurfaceTexture onto its EGL output surface, cropped to
 * the chosen screen region and fitted into the output without distortion. All of its state comes
 * from the shared RegionCropRenderer: the running flag, texture, shader locations, buffers and
 * matrices set up by initEgl, initGl and setViewportMatrix. For each frame it latches the image,
 * combines the stream transform with the crop matrix, picks a viewport, draws a four-vertex strip,
 * stamps the frame time and swaps buffers. A RuntimeException is logged and that frame is dropped.
 */
package app.listeners;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;

public final class FrameAvailableListener
implements SurfaceTexture.OnFrameAvailableListener {
    public final RegionCropRenderer renderer;

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        RegionCropRenderer rs = this.renderer;
        // stop clears running before anything else, so frames that arrive during shutdown are
        // skipped before any GL work.
        if (!rs.running) {
            return;
        }
        SurfaceTexture st = rs.surfaceTexture;
        if (st == null) {
            return;
        }
        try {
            // updateTexImage latches the newest buffer into the external texture, which needs the
            // EGL context that owns the texture to be current on this thread.
            st.updateTexImage();
            rs.surfaceTexture.getTransformMatrix(rs.surfaceTransform);
            // Texture coordinates are multiplied by mvp = transform × crop, so the crop matrix
            // first maps the 0..1 quad onto the region and the stream transform is applied after
            // it.
            Matrix.multiplyMM(rs.mvpMatrix, 0, rs.surfaceTransform, 0, rs.cropMatrix, 0);
            int regionW = rs.regionWidth;
            int regionH = rs.regionHeight;
            int viewW = rs.cropWidth;
            int offX = 0;
            int offY = 0;
            int outW = regionW;
            int outH = regionH;
            // Fit the crop into the output keeping its aspect ratio (letterbox / pillarbox)
            if (viewW > 0) {
                int viewH = rs.cropHeight;
                if (viewH > 0) {
                    // The aspect ratios are compared by cross-multiplying in long, which avoids
                    // float division and int overflow. Example: a 1920x1080 region with a
                    // 1000x1000 crop gives 1,080,000 < 1,920,000, so the else branch runs: outW =
                    // round(1080·1000/1000) = 1080 and offX = (1920−1080)/2 = 420, which leaves a
                    // 420-pixel bar on each side.
                    long srcRatio = (long)viewW * (long)regionH;
                    long dstRatio = (long)regionW * (long)viewH;
                    // A wider crop keeps the full width and shrinks the height, centred
                    // vertically. Equal ratios keep the whole region with zero offsets.
                    if (srcRatio > dstRatio) {
                        outH = Math.min(regionH, Math.round((float)regionW * viewH / viewW));
                        offY = (regionH - outH) / 2;
                    } else if (srcRatio < dstRatio) {
                        outW = Math.min(regionW, Math.round((float)regionH * viewW / viewH));
                        offX = (regionW - outW) / 2;
                    }
                }
            }
            // The bars are cleared to opaque black only when the fitted size differs from the
            // region, because a full-size viewport overwrites every pixel anyway.
            if (outW != regionW || outH != regionH) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            GLES20.glViewport(offX, offY, outW, outH);
            GLES20.glUseProgram(rs.programHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, rs.textureId);
            GLES20.glUniform1i(rs.sTextureLocation, 0);
            GLES20.glUniformMatrix4fv(rs.uTexMatrixLocation, 1, false, rs.mvpMatrix, 0);
            ((Buffer)rs.vertexBuffer).position(0);
            // Both buffers are rewound to position 0 first because GL reads client arrays from
            // their current position. Each vertex takes two tightly packed floats, and the
            // four-vertex strip covers the viewport with two triangles.
            GLES20.glVertexAttribPointer(rs.aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, rs.vertexBuffer);
            GLES20.glEnableVertexAttribArray(rs.aPositionLocation);
            ((Buffer)rs.textureBuffer).position(0);
            GLES20.glVertexAttribPointer(rs.aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, rs.textureBuffer);
            GLES20.glEnableVertexAttribArray(rs.aTextureCoordLocation);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(rs.aPositionLocation);
            GLES20.glDisableVertexAttribArray(rs.aTextureCoordLocation);
            // The SurfaceTexture timestamp, in nanoseconds, becomes the presentation time of the
            // frame sent to the EGL surface, so output timing follows capture timing rather than
            // draw time.
            EGLExt.eglPresentationTimeANDROID(rs.eglDisplay, rs.eglSurface, rs.surfaceTexture.getTimestamp());
            // A failed swap is logged with the EGL error code and only this frame is lost. Later
            // frames still draw and swap.
            if (!EGL14.eglSwapBuffers(rs.eglDisplay, rs.eglSurface)) {
                Log.w("RegionCropRenderer", "eglSwapBuffers failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                return;
            }
        }
        catch (RuntimeException e) {
            Log.e("RegionCropRenderer", "drawFrame failed", e);
        }
    }

    public FrameAvailableListener(RegionCropRenderer regionCropRenderer) {
        this.renderer = regionCropRenderer;
    }
}
