// Stand-in for ExoPlayer 2.11's VideoListener (ExoPlayer is not served here); methods default to
// doing nothing as in 2.11.
package com.google.android.exoplayer2.video;

public interface VideoListener {
  default void onVideoSizeChanged(
      int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

  default void onRenderedFirstFrame() {}
}
