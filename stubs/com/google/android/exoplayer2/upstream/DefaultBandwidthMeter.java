// Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter (ExoPlayer is not served here). Measures nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter {
  private DefaultBandwidthMeter() {}

  public static final class Builder {
    public Builder(Context context) {}

    public DefaultBandwidthMeter build() {
      return new DefaultBandwidthMeter();
    }
  }
}
