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

  public static final class Factory extends MediaSource.Factory {
    /**
     * extractorsFactory is ignored here; ExoPlayer uses it to parse the media.
     */
    public Factory(DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) {
      super(dataSourceFactory);
    }

    public ProgressiveMediaSource createMediaSource(Uri uri) {
      return new ProgressiveMediaSource(uri, dataSourceFactory, drmSessionManager);
    }
  }
}
