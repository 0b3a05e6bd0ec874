// Stand-in for ExoPlayer 2.11's HttpMediaDrmCallback (ExoPlayer is not served here). It makes no
// license requests; it holds what it is given so that it can be read back.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback {
  private final String licenseUrl;
  private final boolean forceDefaultLicenseUrl;
  private final HttpDataSource.Factory dataSourceFactory;

  public HttpMediaDrmCallback(
      String defaultLicenseUrl, boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    this.licenseUrl = defaultLicenseUrl;
    this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
    this.dataSourceFactory = dataSourceFactory;
  }

  public String getLicenseUrl() {
    return licenseUrl;
  }

  public boolean isForceDefaultLicenseUrl() {
    return forceDefaultLicenseUrl;
  }

  public HttpDataSource.Factory getDataSourceFactory() {
    return dataSourceFactory;
  }
}
