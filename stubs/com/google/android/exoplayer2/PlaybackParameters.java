// Stand-in for ExoPlayer 2.11's PlaybackParameters (ExoPlayer is not served here). Only a callback
// parameter type; the stand-in player never changes playback parameters.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
  private PlaybackParameters() {}
}
