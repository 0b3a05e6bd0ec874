// Stand-in for ExoPlayer 2.11's Renderer (ExoPlayer is not served here). The stand-in renders
// nothing; a renderer only says which track type it would handle.
package com.google.android.exoplayer2;

public interface Renderer {
  /** One of the C.TRACK_TYPE_* constants. */
  int getTrackType();
}
