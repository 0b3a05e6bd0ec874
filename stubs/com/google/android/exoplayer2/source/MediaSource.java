// Stand-in for ExoPlayer 2.11's MediaSource (ExoPlayer is not served here; the real one is an
// interface). It remembers its Uri, DataSource.Factory and DRM session manager, and load() reads
// what can be known without decoding.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;
import java.io.InputStream;

public abstract class MediaSource {
  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;
  private final DrmSessionManager<?> drmSessionManager;
  protected long durationMs = C.TIME_UNSET;
  protected TrackGroupArray trackGroups = new TrackGroupArray();

  protected MediaSource(
      Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.drmSessionManager = drmSessionManager;
  }

  public Uri getUri() {
    return uri;
  }

  public DataSource.Factory getDataSourceFactory() {
    return dataSourceFactory;
  }

  public DrmSessionManager<?> getDrmSessionManager() {
    return drmSessionManager;
  }

  /** Blocking: opens the media (failing if it cannot be read), passes it to read, closes it. */
  public final void load() throws IOException {
    // Opens and reads the media on the calling thread; ExoPlayer's sources load on a loader thread
    // instead.
    try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
      read(in);
    }
  }

  /** Sets durationMs and trackGroups where the media tells them; by default it tells nothing. */
  protected void read(InputStream in) throws IOException {}

  /** In ms, or C.TIME_UNSET when not known. */
  public long getDurationMs() {
    return durationMs;
  }

  public TrackGroupArray getTrackGroups() {
    return trackGroups;
  }

  /** The factory part that every stand-in media source shares: its data source and DRM. */
  public abstract static class Factory {
    protected final DataSource.Factory dataSourceFactory;
    protected DrmSessionManager<?> drmSessionManager;

    protected Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Can still be called after createMediaSource here; ExoPlayer 2.11's factories throw
     * IllegalStateException then.
     */
    public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
      this.drmSessionManager = drmSessionManager;
      return this;
    }

    public abstract MediaSource createMediaSource(Uri uri);
  }
}
