// Stand-in for ExoPlayer 2.11's DashMediaSource (ExoPlayer is not served here). The media is only opened to
// check that it can be read; its duration and tracks stay unknown.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends MediaSource {
  private DashMediaSource(
      Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
    super(uri, dataSourceFactory, drmSessionManager);
  }

  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;
    private DrmSessionManager<?> drmSessionManager;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
      this.drmSessionManager = drmSessionManager;
      return this;
    }

    public DashMediaSource createMediaSource(Uri uri) {
      return new DashMediaSource(uri, dataSourceFactory, drmSessionManager);
    }
  }
}
