// Stand-in for the audio capabilities of the player copy inside the mobile ads SDK: c(...) reads them
// from an HDMI audio plug broadcast.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

public final class XF {
    public final int[] encodings;
    public final int maxChannelCount;

    public XF(int[] encodings, int maxChannelCount) {
        this.encodings = encodings;
        this.maxChannelCount = maxChannelCount;
    }

    public static XF c(Context context, Intent intent, dn attributes, NF device) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new XF(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
        return new XF(encodings == null ? new int[0] : encodings,
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }
}
