// Stand-in for ExoPlayer 2.11's ExoPlaybackException (ExoPlayer is not served here).
package com.google.android.exoplayer2;

/** Reported through Player.EventListener.onPlayerError when the media cannot be read. */
public final class ExoPlaybackException extends Exception {
  ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
