/*
 * Static wrappers that each apply one value to a platform media-metrics builder, either a
 * PlaybackMetrics.Builder for a whole playback or a TrackChangeEvent.Builder for one track change.
 * They hold no state and call no build method, so the caller creates each builder, passes it
 * through any number of these calls in any order, and builds it itself.
 */
package app.broadcast;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

/** Helper class to call a subset of {@code PlaybackMetrics} and {@code TrackChangeEvent} builder APIs. */
public abstract class PlaybackMetricsHelper {

  /**
   * Sets a fixed player name and returns the same builder, so this call can be chained; every
   * other method returns nothing.
   */
  public static PlaybackMetrics.Builder withPlayerName(PlaybackMetrics.Builder builder) {
    return builder.setPlayerName("AndroidXMedia3");
  }

  public static void applyMediaDurationMillis(PlaybackMetrics.Builder builder, long mediaDurationMillis) {
    builder.setMediaDurationMillis(mediaDurationMillis);
  }

  public static void applyStreamType(PlaybackMetrics.Builder builder, int streamType) {
    builder.setStreamType(streamType);
  }

  public static void applyPlaybackType(PlaybackMetrics.Builder builder, int playbackType) {
    builder.setPlaybackType(playbackType);
  }

  public static void applyDrmType(PlaybackMetrics.Builder builder, int drmType) {
    builder.setDrmType(drmType);
  }

  /**
   * Marks the event as a track being switched on; applyTrackStateRemoved is the matching call for
   * a track going off.
   */
  public static void applyTrackStateAdded(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
  }

  public static void applyTrackStateRemoved(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
  }

  /**
   * The reason, bitrate, size, frame rate, channel and sample-rate values are passed on unchecked,
   * so their range rules are those of the platform builder.
   */
  public static void applyTrackChangeReason(TrackChangeEvent.Builder builder, int trackChangeReason) {
    builder.setTrackChangeReason(trackChangeReason);
  }

  public static void applyContainerMimeType(TrackChangeEvent.Builder builder, String containerMimeType) {
    builder.setContainerMimeType(containerMimeType);
  }

  public static void applySampleMimeType(TrackChangeEvent.Builder builder, String sampleMimeType) {
    builder.setSampleMimeType(sampleMimeType);
  }

  public static void applyCodecName(TrackChangeEvent.Builder builder, String codecName) {
    builder.setCodecName(codecName);
  }

  public static void applyBitrate(TrackChangeEvent.Builder builder, int bitrate) {
    builder.setBitrate(bitrate);
  }

  public static void applyWidth(TrackChangeEvent.Builder trackChangeBuilder, int width) {
    trackChangeBuilder.setWidth(width);
  }

  public static void applyHeight(TrackChangeEvent.Builder trackChangeBuilder, int height) {
    trackChangeBuilder.setHeight(height);
  }

  public static void applyVideoFrameRate(TrackChangeEvent.Builder builder, float videoFrameRate) {
    builder.setVideoFrameRate(videoFrameRate);
  }

  public static void applyLanguage(TrackChangeEvent.Builder builder, String language) {
    builder.setLanguage(language);
  }

  public static void applyLanguageRegion(TrackChangeEvent.Builder builder, String languageRegion) {
    builder.setLanguageRegion(languageRegion);
  }

  public static void applyChannelCount(
      TrackChangeEvent.Builder audioTrackChangeEventBuilder, int channelCount) {
    audioTrackChangeEventBuilder.setChannelCount(channelCount);
  }

  public static void applyAudioSampleRate(
      TrackChangeEvent.Builder audioTrackChangeEventBuilder, int audioSampleRate) {
    audioTrackChangeEventBuilder.setAudioSampleRate(audioSampleRate);
  }
}
