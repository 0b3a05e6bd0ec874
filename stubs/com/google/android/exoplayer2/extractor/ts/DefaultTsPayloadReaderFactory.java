// Stand-in for ExoPlayer 2.11's DefaultTsPayloadReaderFactory (ExoPlayer is not served here).
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory {
  public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;

  private DefaultTsPayloadReaderFactory() {}
}
