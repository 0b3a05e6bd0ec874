// Stand-in for ExoPlayer 2.11's ProgressiveMediaSource (ExoPlayer is not served here). The
// media is only opened to check that it can be read; its duration and tracks stay unknown.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource extends MediaSource {
  private ProgressiveMediaSource(
      Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
    super(uri, dataSourceFactory, drmSessionManager);
  }

  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;
    private DrmSessionManager<?> drmSessionManager;

    public Factory(DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
      this.drmSessionManager = drmSessionManager;
      return this;
    }

    public ProgressiveMediaSource createMediaSource(Uri uri) {
      return new ProgressiveMediaSource(uri, dataSourceFactory, drmSessionManager);
    }
  }
}
