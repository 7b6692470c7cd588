// Stand-in for the GL effects library's input switcher: it keeps the color format of each registered input type.
package app.effect;

import android.content.Context;
import android.util.SparseArray;

import app.video.ColorFormat;
import app.video.GlContextProvider;

import java.util.concurrent.Executor;

public final class InputSwitcher {
    public final ColorFormat outputFormat;
    public final FrameHandler taskExecutor;
    public final ErrorForwardingListener errorListener;
    public final SparseArray<ColorFormat> inputs = new SparseArray<>();

    public InputSwitcher(Context context, ColorFormat outputFormat, GlContextProvider glProvider, FrameHandler taskExecutor, Executor listenerExecutor, ErrorForwardingListener errorListener, boolean colorTransfersEnabled) {
        this.outputFormat = outputFormat;
        this.taskExecutor = taskExecutor;
        this.errorListener = errorListener;
    }

    /** Input types: 1 surface, 2 bitmap, 3 texture id. */
    public void registerInput(ColorFormat format, int inputType) {
        inputs.put(inputType, format);
    }
}
