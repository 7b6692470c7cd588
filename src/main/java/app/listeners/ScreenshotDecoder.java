/*
 * Runs one of two unrelated jobs picked by mode, with the Object fields reused as typed slots. In
 * mode 0 it decodes one H.264 frame on the calling thread with a MediaCodec decoder, converts the
 * decoded YUV image to a Bitmap through the service, and posts the result, or null on any failure,
 * to the service's UI handler. Any other mode forwards a view group, two runnables and the size to
 * an OverlayHost. Decoder resources are released on every path before the result is posted.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaFormat;
import android.view.ViewGroup;

import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.io.IOException;
import java.nio.Buffer;

import app.broadcast.OverlayHost;
import app.broadcast.TaskRunnable;

public final class ScreenshotDecoder implements Runnable {
    public final int mode;
    /**
     * In mode 0 these hold the service, the frame bytes and the two codec config byte arrays; in
     * other modes they hold an OverlayHost, a ViewGroup and two Runnables.
     */
    public final Object owner;
    public final Object data;
    public final Object csd0;
    public final Object csd1;
    public final int width;
    public final int height;

    public ScreenshotDecoder(Object owner, Object data, Object csd0, Object csd1, int width, int height, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.csd0 = csd0;
        this.csd1 = csd1;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int height = this.height;
        Object csd1Bytes = this.csd1;
        Object csd0Bytes = this.csd0;
        Object byteData = this.data;
        Object service = this.owner;
        switch (mode) {
            // Non-zero modes hand height plus one, not height, to runWhenReady.
            default -> {
                ((OverlayHost) service).runWhenReady((ViewGroup) byteData, (Runnable) csd0Bytes, (Runnable) csd1Bytes, this.width, height + 1);
                return;
            }
            case 0 -> {
                ScreenRecordingService srv = (ScreenRecordingService) service;
                byte[] frameData = (byte[]) byteData;
                byte[] csd0 = (byte[]) csd0Bytes;
                byte[] csd1               = (byte[]) csd1Bytes;
                int w                     = this.width;

                Bitmap result = null;
                android.media.MediaCodec codec = null;
                try {
                    android.media.MediaFormat fmt = android.media.MediaFormat.createVideoFormat(
                            MediaFormat.MIMETYPE_VIDEO_AVC, w, height);
                    // csd-0 and csd-1 carry the stream's codec config data, which the decoder
                    // needs before it can decode the frame; a null array is just left unset.
                    if (csd0 != null) fmt.setByteBuffer("csd-0", java.nio.ByteBuffer.wrap(csd0));
                    if (csd1 != null) fmt.setByteBuffer("csd-1", java.nio.ByteBuffer.wrap(csd1));

                    codec = android.media.MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // No output surface is given, so decoded frames stay in codec buffers and can
                    // be read back as an Image.
                    codec.configure(fmt, null, null, 0);
                    codec.start();

                    // Waits up to 500 ms, as MediaCodec timeouts are in microseconds; without a
                    // free input slot the decode is abandoned.
                    int inputIndex = codec.dequeueInputBuffer(500_000L);
                    if (inputIndex < 0) throw new IOException("Decoder input timeout");
                    java.nio.ByteBuffer inputBuf = codec.getInputBuffer(inputIndex);
                    if (inputBuf == null) throw new IOException("Decoder input buffer null");
                    ((Buffer) inputBuf).clear();
                    inputBuf.put(frameData);
                    // The whole frame goes in as one key frame at presentation time 0.
                    codec.queueInputBuffer(inputIndex, 0, frameData.length, 0,
                            android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME);

                    // End of stream pushes the decoder to emit the frame; if no slot frees up
                    // within 200 ms, the flag is skipped and the output loop still waits.
                    int eosIndex = codec.dequeueInputBuffer(200_000L);
                    if (eosIndex >= 0) {
                        codec.queueInputBuffer(eosIndex, 0, 0, 0,
                                android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }

                    android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
                    int outputIndex = -1;
                    // 200,000,000 ns times 10 is 2,000,000,000 ns, so output is polled for at most
                    // two seconds.
                    long deadline = System.nanoTime() + 200_000_000L * 10; // ~2s
                    while (System.nanoTime() < deadline) {
                        // Each poll blocks up to 50 ms, so roughly 40 polls fit before the
                        // deadline.
                        int idx = codec.dequeueOutputBuffer(info, 50_000L);
                        if (idx == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) continue;
                        // no output yet, keep polling until the deadline
                        if (idx < 0) continue;
                        boolean eos = (info.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // The first buffer with data is kept unreleased because getOutputImage
                        // needs it; empty buffers are released, and an empty end-of-stream buffer
                        // ends the wait.
                        if (info.size > 0) {
                            outputIndex = idx;
                            break;
                        }
                        codec.releaseOutputBuffer(idx, false);
                        if (eos) break;
                    }

                    if (outputIndex < 0) {
                        throw new IOException("Decoder produced no frame");
                    }

                    Image outImage = codec.getOutputImage(outputIndex);
                    if (outImage == null) {
                        codec.releaseOutputBuffer(outputIndex, false);
                        throw new IOException("Decoder returned no Image");
                    }
                    // The image is closed and its buffer returned even if the Bitmap conversion
                    // throws.
                    try {
                        result = ScreenRecordingService.yuvImageToBitmap(outImage, w, height);
                    } finally {
                        try { outImage.close(); } catch (Exception ignored) {}
                        try { codec.releaseOutputBuffer(outputIndex, false); } catch (Exception ignored) {}
                    }
                } catch (Throwable t) {
                    android.util.Log.w("ScreenRecordingService", "Screenshot decode failed", t);
                } finally {
                    // The codec is stopped and released on success and failure alike.
                    if (codec != null) {
                        try { codec.stop(); } catch (Exception ignored) {}
                        try { codec.release(); } catch (Exception ignored) {}
                    }
                }
                // Posted on every path, so the receiver must handle a null Bitmap.
                srv.uiHandler.post(new TaskRunnable(srv, 18, result));
                return;
            }
        }
    }
}
