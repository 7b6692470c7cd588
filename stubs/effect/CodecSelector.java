// Stand-in for the video transformer's decoder factory (DefaultDecoderFactory) settings.
package effect;

import android.content.Context;

public final class CodecSelector {
    public Context context;
    public boolean useNewApi;
}
