// Stand-in for ExoPlayer 2.11's DefaultHttpDataSourceFactory (ExoPlayer is not served here). Opens
// http(s) URIs with java.net.HttpURLConnection and the given user agent. The listener parameter is
// typed as the bandwidth meter the app passes (a TransferListener in 2.11) and is unused.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
  private final String userAgent;

  public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    this.userAgent = userAgent;
  }

  public String getUserAgent() {
    return userAgent;
  }

  @Override
  public HttpDataSource createDataSource() {
    return uri -> {
      HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
      connection.setRequestProperty("User-Agent", userAgent);
      connection.setConnectTimeout(8000);
      connection.setReadTimeout(8000);
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) {
        connection.disconnect();
        throw new IOException("Response code " + code + " for " + uri);
      }
      return connection.getInputStream();
    };
  }
}
