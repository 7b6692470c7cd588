/*
 * Wraps a few framework builder calls in static helpers: creating a topics request builder,
 * setting the SDK name on a given topics builder, creating a measurement deletion request builder,
 * and passing a context to an audio track builder. The helpers hold no state, so they can be
 * called in any order.
 */
package app.listeners;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.content.Context;
import android.media.AudioTrack;

/**
 * Static call sites for ad-services request builders and the audio track builder.
 */
public abstract class AdsRequestBuilders {

    public AdsRequestBuilders() {}

    public static void noOpFirst() {}

    public static void noOpSecond() {}


    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }


    /**
     * Returns the builder that setAdsSdkName hands back, so the caller can keep chaining on the
     * result.
     */
    public static GetTopicsRequest.Builder withAdsSdkName(GetTopicsRequest.Builder b) {
        return b.setAdsSdkName("com.google.android.gms.ads");
    }


    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }


    /**
     * The context is applied to the caller's builder in place, and nothing is returned, so the
     * caller keeps using its own reference.
     */
    public static void applyContext(AudioTrack.Builder b, Context c) {
        b.setContext(c);
    }
}
