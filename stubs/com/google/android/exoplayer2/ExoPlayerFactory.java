// Stand-in for ExoPlayer 2.11's ExoPlayerFactory (ExoPlayer is not served here). Parameters are
// typed as the concrete classes the app passes.
package com.google.android.exoplayer2;

import android.content.Context;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
  private ExoPlayerFactory() {}

  public static SimpleExoPlayer newSimpleInstance(
      Context context,
      DefaultRenderersFactory renderersFactory,
      DefaultTrackSelector trackSelector,
      DefaultLoadControl loadControl) {
    // The context and load control are ignored here. ExoPlayer uses both.
    return new SimpleExoPlayer(renderersFactory, trackSelector);
  }
}
