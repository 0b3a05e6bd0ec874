// Stand-in for ExoPlayer 2.11's Timeline (ExoPlayer is not served here): either empty or a single
// period that starts at the start of its window.
package com.google.android.exoplayer2;

public final class Timeline {
  static final Timeline EMPTY = new Timeline(true, C.TIME_UNSET);

  private final boolean empty;
  /** The period's duration in ms, or C.TIME_UNSET when it is not known. */
  final long durationMs;

  Timeline(boolean empty, long durationMs) {
    this.empty = empty;
    this.durationMs = durationMs;
  }

  public boolean isEmpty() {
    return empty;
  }

  public Period getPeriod(int periodIndex, Period period) {
    if (empty || periodIndex != 0) {
      throw new IndexOutOfBoundsException("period " + periodIndex);
    }
    period.positionInWindowMs = 0;
    return period;
  }

  public static final class Period {
    private long positionInWindowMs;

    public long getPositionInWindowMs() {
      return positionInWindowMs;
    }
  }
}
