// Stand-in for ExoPlayer 2.11's HlsMediaSource (ExoPlayer is not served here). It reads the
// playlist's lines only: #EXT-X-MEDIA renditions become audio/text track groups, and the #EXTINF
// durations give the duration when #EXT-X-ENDLIST is present.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends MediaSource {
  private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

  private HlsMediaSource(
      Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
    super(uri, dataSourceFactory, drmSessionManager);
  }

  /**
   * The playlist is read line by line, and only #EXTINF, #EXT-X-ENDLIST and #EXT-X-MEDIA lines are
   * used. #EXT-X-STREAM-INF variants are skipped, so no video track group is ever produced, unlike
   * ExoPlayer, which exposes the variants as a track group. A #EXT-X-MEDIA line whose TYPE is not
   * AUDIO, SUBTITLES or CLOSED-CAPTIONS is dropped.
   */
  @Override
  protected void read(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    String line = reader.readLine();
    if (line == null || !line.trim().startsWith("#EXTM3U")) {
      throw new IOException("Not an HLS playlist: " + getUri());
    }
    List<TrackGroup> groups = new ArrayList<>();
    double seconds = 0;
    boolean hasSegments = false;
    boolean ended = false;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith("#EXTINF:")) {
        int comma = line.indexOf(',');
        seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
        hasSegments = true;
      } else if (line.equals("#EXT-X-ENDLIST")) {
        ended = true;
      } else if (line.startsWith("#EXT-X-MEDIA:")) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(13));
        while (m.find()) {
          attrs.put(m.group(1), m.group(2).replace("\"", ""));
        }
        String mimeType;
        switch (String.valueOf(attrs.get("TYPE"))) {
          case "AUDIO":
            mimeType = "audio/x-unknown"; // the codec is not known without the media
            break;
          case "SUBTITLES":
            mimeType = "text/vtt";
            break;
          case "CLOSED-CAPTIONS":
            String channel = String.valueOf(attrs.get("INSTREAM-ID"));
            mimeType = channel.startsWith("CC") ? MimeTypes.APPLICATION_CEA608 : "application/cea-708";
            break;
          default:
            continue;
        }
        groups.add(new TrackGroup(
            new Format(attrs.get("NAME"), mimeType, null, attrs.get("LANGUAGE"))));
      }
    }
    if (ended && hasSegments) {
      durationMs = Math.round(seconds * 1000);
    }
    trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
  }

  public static final class Factory extends MediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource(uri, dataSourceFactory, drmSessionManager);
    }
  }
}
