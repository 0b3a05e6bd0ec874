// Stand-in for ExoPlayer 2.11's TrackSelectionArray (ExoPlayer is not served here). One entry per
// renderer, null where the renderer has no selection.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
  public final int length;
  private final TrackSelection[] trackSelections;

  public TrackSelectionArray(TrackSelection... trackSelections) {
    this.trackSelections = trackSelections;
    this.length = trackSelections.length;
  }

  public TrackSelection get(int index) {
    return trackSelections[index];
  }
}
