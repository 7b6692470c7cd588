/*
 * Crops a region out of full-screen frames and renders it into an encoder input surface with
 * OpenGL ES 2 on a dedicated handler thread. start validates the rectangle, allocates the quad
 * buffers, starts the sra-gl thread and runs setup there, blocking until it finishes; if a
 * RuntimeException is reported, start tears down through stop and rethrows it. initEgl binds a
 * recordable EGL context to the encoder surface, initGl builds the shader program, the external
 * texture and the SurfaceTexture/Surface pair that frames arrive on, and setViewportMatrix maps
 * texture coordinates onto the region. FrameAvailableListener draws from these public fields,
 * setRegion posts later region changes to the same thread, and stop clears running, runs teardown
 * on the thread, quits it and releases the surfaces.
 */
package app.listeners;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.effect.DispatchRunnable;
import app.tasks.TaskRunnable;
import app.util.ToastHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class RegionCropRenderer {
    /**
     * A full clip-space quad in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float[] VERTEX_COORDS = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture coordinates that match VERTEX_COORDS corner for corner; uTexMatrix later narrows
     * them to the crop.
     */
    public static final float[] TEXTURE_COORDS = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    public HandlerThread renderThread;
    public Handler renderHandler;
    public int programHandle;
    public int aPositionLocation;
    public int aTextureCoordLocation;
    public int uTexMatrixLocation;
    public int sTextureLocation;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    /**
     * The output size, used by the frame listener as the letterbox target. cropWidth and
     * cropHeight hold the current region size from setViewportMatrix.
     */
    public int regionWidth;
    public int regionHeight;
    public int cropWidth;
    public int cropHeight;
    public int screenWidth;
    public int screenHeight;
    /**
     * This is volatile because stop writes it while the frame callback reads it without locking.
     */
    public volatile boolean running;
    /**
     * The EGL handles start as the NO_ sentinels, which releaseEgl checks and restores so that it
     * can run more than once.
     */
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * The value is -1 until initGl generates the external texture.
     */
    public int textureId = -1;
    /**
     * These are column-major 4x4 matrices as used by android.opengl.Matrix: the SurfaceTexture
     * transform, the region crop, and their product, which is sent to uTexMatrix.
     */
    public final float[] surfaceTransform = new float[16];
    public final float[] cropMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];

    /**
     * Compiles one shader of the given type and returns its handle. It throws a RuntimeException
     * if the shader can't be created or fails to compile; on a compile failure it first deletes
     * the shader and puts the info log into the message.
     */
    public static int compileShader(String shaderSource, int shaderType) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            throw new RuntimeException(ToastHelper.formatCall(shaderType, "glCreateShader(", ") failed"));
        }
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * Builds the matrix that maps the 0..1 texture quad onto the region: it scales by the region's
     * share of the screen, then translates to the region's corner. Y is flipped because regionY
     * counts from the top while texture coordinates start at the bottom. Example: on a 1000x2000
     * screen, a 500x1000 region at 100,200 translates by (0.1, 1 − 1200/2000 = 0.4) and scales by
     * (0.5, 0.5), so (0,0) maps to (0.1,0.4) and (1,1) maps to (0.6,0.9).
     */
    public final void setViewportMatrix(int screenW, int screenH, int regionX, int regionY, int cropW, int cropH) {
        Matrix.setIdentityM(this.cropMatrix, 0);
        Matrix.translateM(this.cropMatrix, 0, (float)regionX / (float)screenW, 1.0f - (float)(regionY + cropH) / (float)screenH, 0.0f);
        Matrix.scaleM(this.cropMatrix, 0, (float)cropW / (float)screenW, (float)cropH / (float)screenH, 1.0f);
        // The crop size is stored for the aspect-ratio fit in FrameAvailableListener.
        this.cropWidth = cropW;
        this.cropHeight = cropH;
    }

    /**
     * Sets up EGL on the calling thread. It chooses an RGBA8888 ES 2 config with
     * EGL_RECORDABLE_ANDROID so the output can feed a video encoder, creates a context and a
     * window surface on encoderSurface, and makes them current. Each failure throws. Only an
     * eglInitialize failure resets eglDisplay; anything already created stays in the fields for
     * releaseEgl to free.
     */
    public final void initEgl(Surface encoderSurface) {
        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            this.eglDisplay = EGL14.EGL_NO_DISPLAY;
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attribList = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one config is requested, and a zero count is treated the same as a failed call.
        if (!EGL14.eglChooseConfig(this.eglDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig failed (no EGL_RECORDABLE_ANDROID config)");
        }
        int[] contextAttribs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (this.eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed (0x" + Integer.toHexString(EGL14.eglGetError()) + ")");
        }
        int[] surfaceAttribs = new int[]{EGL14.EGL_NONE};
        this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], encoderSurface, surfaceAttribs, 0);
        if (this.eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed (0x" + Integer.toHexString(EGL14.eglGetError()) + ")");
        }
        if (!EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Needs screenWidth and screenHeight already set; start stores them before setup runs.
     */
    public final void initGl() {
        // The vertex shader passes positions through unchanged and multiplies each texture
        // coordinate by uTexMatrix. The fragment shader samples the external OES texture, which
        // needs the GL_OES_EGL_image_external extension.
        int vertexShader = RegionCropRenderer.compileShader("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nuniform mat4 uTexMatrix;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = vec4(aPosition, 0.0, 1.0);\n    vTextureCoord = (uTexMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n}\n", GLES20.GL_VERTEX_SHADER);
        int fragmentShader = RegionCropRenderer.compileShader("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n", GLES20.GL_FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("glLinkProgram failed: " + log);
        }
        // Once the program is linked, the shader objects are only flagged for deletion; GL keeps
        // them alive while they are attached to the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        this.programHandle = program;
        this.aPositionLocation = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
        this.aTextureCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "aTextureCoord");
        this.uTexMatrixLocation = GLES20.glGetUniformLocation(this.programHandle, "uTexMatrix");
        int samplerLocation = this.sTextureLocation = GLES20.glGetUniformLocation(this.programHandle, "sTexture");
        // A negative location means the name is absent or was optimized out. The frame draw needs
        // every one of them, so setup stops here.
        if (this.aPositionLocation < 0 || this.aTextureCoordLocation < 0 || this.uTexMatrixLocation < 0 || samplerLocation < 0) {
            throw new RuntimeException("Shader program missing expected location(s)");
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        // Linear filtering smooths the crop when it is scaled, and clamp-to-edge keeps sampling at
        // the texture border from wrapping to the opposite edge.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // glGetError reports any error left over from the texture calls above.
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("texture setup: glError 0x" + Integer.toHexString(err));
        }
        // The SurfaceTexture wraps the external texture, and its buffers are sized to the full
        // screen because the cropping happens in the shader. surface is the producer side that
        // frames are rendered into.
        this.surfaceTexture = new SurfaceTexture(this.textureId);
        this.surfaceTexture.setDefaultBufferSize(this.screenWidth, this.screenHeight);
        this.surface = new Surface(this.surfaceTexture);
    }

    /**
     * Unbinds the context before destroying the surface and the context, then terminates the
     * display. Each handle is reset to its NO_ sentinel, so a second call does nothing.
     */
    public final void releaseEgl() {
        if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
                this.eglSurface = EGL14.EGL_NO_SURFACE;
            }
            if (this.eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
                this.eglContext = EGL14.EGL_NO_CONTEXT;
            }
            EGL14.eglTerminate(this.eglDisplay);
            this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
    }

    // Runs the task on the GL thread and blocks until it has finished
    public final void runOnGlThread(Runnable r) {
        // Without a render thread, the task runs inline on the calling thread.
        Handler handler = this.renderHandler;
        if (handler == null) {
            r.run();
            return;
        }
        Object lock = new Object();
        // The posted TaskRunnable receives lock and done. The caller waits under lock until
        // done[0] is true, and the while loop guards against spurious wakeups.
        boolean[] done = new boolean[]{false};
        handler.post(new TaskRunnable(r, lock, done, 7));
        synchronized (lock) {
            while (!done[0]) {
                try {
                    lock.wait();
                }
                catch (InterruptedException e) {
                    // An interrupt restores the thread's interrupt flag and returns at once,
                    // without waiting for the task to finish.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            return;
        }
    }

    /**
     * This is synchronized with stop so that the two can't interleave, and a second start while
     * running throws.
     */
    public final synchronized void start(Surface encoderInputSurface, int screenW, int screenH, int regionX, int regionY, int regionW, int regionH) {
        if (this.running) {
            throw new IllegalStateException("RegionCropRenderer already started");
        }
        if (encoderInputSurface == null) {
            throw new IllegalArgumentException("encoderInputSurface == null");
        }
        // The region must lie fully inside the screen. For example, on a 1080x1920 screen a region
        // at x=600 with width 500 fails because 1100 > 1080.
        if (screenW <= 0 || screenH <= 0 || regionW <= 0 || regionH <= 0 || regionX < 0 || regionY < 0 || regionX + regionW > screenW || regionY + regionH > screenH) {
            throw new IllegalArgumentException("Invalid screen/region dimensions: screen=" + screenW + "x" + screenH + " region=" + regionX + "," + regionY + " " + regionW + "x" + regionH);
        }
        this.regionWidth = regionW;
        this.regionHeight = regionH;
        this.screenWidth = screenW;
        this.screenHeight = screenH;
        // 32 bytes hold 8 floats, two per vertex for the four strip vertices. Direct, native-order
        // buffers are what GL reads from client memory.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)floatBuffer.put(VERTEX_COORDS)).position(0);
        this.vertexBuffer = floatBuffer;
        FloatBuffer texBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)texBuffer.put(TEXTURE_COORDS)).position(0);
        this.textureBuffer = texBuffer;
        // Setup and teardown run on this handler thread through renderHandler.
        this.renderThread = new HandlerThread("sra-gl");
        this.renderThread.start();
        this.renderHandler = new Handler(this.renderThread.getLooper());
        // errorBox is passed to the setup task and checked afterwards. A RuntimeException found
        // there triggers stop and is then rethrown to the caller.
        Object[] errorBox = new Object[1];
        this.runOnGlThread(new SurfaceSetupRunnable(this, encoderInputSurface, screenW, screenH, regionX, regionY, regionW, regionH, errorBox));
        if (errorBox[0] instanceof RuntimeException) {
            this.stop();
            throw (RuntimeException)errorBox[0];
        }
    }

    public final synchronized void stop() {
        // running is cleared first, so the frame listener stops drawing before teardown begins.
        this.running = false;
        if (this.renderHandler != null) {
            // Teardown runs on the GL thread, and this call waits for it to finish before the
            // thread quits.
            this.runOnGlThread(new DispatchRunnable(10, this));
        }
        if (this.renderThread != null) {
            // quitSafely lets messages already queued finish and then ends the looper. The fields
            // are nulled so that setRegion and later stop calls see no thread.
            this.renderThread.quitSafely();
            this.renderThread = null;
            this.renderHandler = null;
        }
        // Release errors are ignored and fields nulled, so stop() can run again, including from a
        // failed start.
        if (this.surface != null) {
            try {
                this.surface.release();
            }
            catch (Exception exception) {
            }
            this.surface = null;
        }
        if (this.surfaceTexture != null) {
            try {
                this.surfaceTexture.release();
            }
            catch (Exception exception) {
            }
            this.surfaceTexture = null;
        }
    }

    /**
     * Unlike start, this clamps out-of-range values instead of rejecting them: the corner is kept
     * on screen, and the width and height are at least 1 and no larger than what fits. Example: on
     * a 1080x1920 screen, x=2000 with width 300 gives x=1079 and width 1.
     */
    public final void setRegion(int regionX, int regionY, int regionW, int regionH) {
        Handler handler = this.renderHandler;
        // Calls made before start or after stop are ignored.
        if (handler == null || !this.running) {
            return;
        }
        int clampedX = Math.max(0, Math.min(regionX, this.screenWidth - 1));
        int clampedY = Math.max(0, Math.min(regionY, this.screenHeight - 1));
        int clampedW = Math.max(1, Math.min(regionW, this.screenWidth - clampedX));
        int clampedH = Math.max(1, Math.min(regionH, this.screenHeight - clampedY));
        // The new region is applied by the posted task on the render thread, not on the caller's
        // thread.
        handler.post(new ServiceTask(this, clampedX, clampedY, clampedW, clampedH, 3));
    }
}
