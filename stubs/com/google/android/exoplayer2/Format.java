// Stand-in for ExoPlayer 2.11's Format (ExoPlayer is not served here): the fields the app reads,
// plus the label that HLS playlists give.
package com.google.android.exoplayer2;

public final class Format {
  public final String label;
  public final String sampleMimeType;
  public final String codecs;
  public final String language;

  /** Stand-in constructor (the real class is built through static factory methods). */
  public Format(String label, String sampleMimeType, String codecs, String language) {
    this.label = label;
    this.sampleMimeType = sampleMimeType;
    this.codecs = codecs;
    this.language = language;
  }
}
