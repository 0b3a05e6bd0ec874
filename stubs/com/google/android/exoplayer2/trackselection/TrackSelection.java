// Stand-in for ExoPlayer 2.11's TrackSelection (ExoPlayer is not served here).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {
  int length();

  Format getFormat(int index);

  interface Factory {}
}
