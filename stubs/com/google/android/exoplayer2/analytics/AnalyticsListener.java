// Stand-in for ExoPlayer 2.11's AnalyticsListener (ExoPlayer is not served here): only the
// callback the app overrides, defaulting to doing nothing as in 2.11.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface AnalyticsListener {
  final class EventTime {
    /** SystemClock.elapsedRealtime() when the event happened. */
    public final long realtimeMs;

    public EventTime(long realtimeMs) {
      this.realtimeMs = realtimeMs;
    }
  }

  default void onTracksChanged(
      EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
}
