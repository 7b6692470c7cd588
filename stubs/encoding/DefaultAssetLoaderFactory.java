// Stand-in for the video transformer's default asset loader factory settings (DefaultAssetLoaderFactory).
package encoding;

import android.content.Context;

import effect.CodecSelector;
import mediabase.TimeSource;

public final class DefaultAssetLoaderFactory {
    public Context context;
    public CodecSelector selector;
    public boolean hdrFlag;
    public TimeSource clock;
}
