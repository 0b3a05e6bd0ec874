// Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory (ExoPlayer is not served here). http(s)
// goes to the base factory, file: and plain paths to java.io, anything else (content:,
// android.resource:) to the context's ContentResolver. The listener parameter is typed as the
// bandwidth meter the app could pass (a TransferListener in 2.11) and is unused.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
  private final Context context;
  private final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(
      Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
    this.context = context;
    this.baseDataSourceFactory = baseDataSourceFactory;
  }

  @Override
  public DataSource createDataSource() {
    return uri -> {
      String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase();
      if (scheme.equals("http") || scheme.equals("https")) {
        return baseDataSourceFactory.createDataSource().open(uri);
      } else if (scheme.equals("file")) {
        return new FileInputStream(uri.getPath());
      }
      // asset: and data: URIs also reach the ContentResolver here; ExoPlayer's DefaultDataSource
      // opens them itself.
      InputStream in = context.getContentResolver().openInputStream(uri);
      if (in == null) {
        throw new FileNotFoundException(uri.toString());
      }
      return in;
    };
  }
}
