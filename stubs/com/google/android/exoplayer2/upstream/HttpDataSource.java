// Stand-in for ExoPlayer 2.11's HttpDataSource (ExoPlayer is not served here).
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
  interface Factory extends DataSource.Factory {}
}
