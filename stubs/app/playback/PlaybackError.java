// Stand-in for the media player's ExoPlaybackException: a failure while playing.
package app.playback;

public final class PlaybackError extends Exception {
}
