// Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection (ExoPlayer is not served here). Nothing
// adapts: the factory's arguments are ignored.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
  private AdaptiveTrackSelection() {}

  public static final class Factory implements TrackSelection.Factory {
    public Factory(
        int minDurationForQualityIncreaseMs,
        int maxDurationForQualityDecreaseMs,
        int minDurationToRetainAfterDiscardMs,
        float bandwidthFraction) {}
  }
}
