// Stand-in for ExoPlayer 2.11's MimeTypes (ExoPlayer is not served here).
package com.google.android.exoplayer2.util;

public final class MimeTypes {
  public static final String APPLICATION_CEA608 = "application/cea-608";

  private MimeTypes() {}
}
