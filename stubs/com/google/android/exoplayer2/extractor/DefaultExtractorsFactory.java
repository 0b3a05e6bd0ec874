// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory (ExoPlayer is not served here). Nothing
// is extracted, so the flags are ignored.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
  public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
    return this;
  }
}
