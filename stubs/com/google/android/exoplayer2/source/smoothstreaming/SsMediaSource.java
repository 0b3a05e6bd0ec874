// Stand-in for ExoPlayer 2.11's SsMediaSource (ExoPlayer is not served here). The media is only opened to
// check that it can be read; its duration and tracks stay unknown.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends MediaSource {
  private SsMediaSource(
      Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
    super(uri, dataSourceFactory, drmSessionManager);
  }

  public static final class Factory extends MediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }

    public SsMediaSource createMediaSource(Uri uri) {
      return new SsMediaSource(uri, dataSourceFactory, drmSessionManager);
    }
  }
}
