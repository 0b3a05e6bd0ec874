// Stand-in for ExoPlayer 2.11's FrameworkMediaCrypto (ExoPlayer is not served here). Only a type argument.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
  private FrameworkMediaCrypto() {}
}
