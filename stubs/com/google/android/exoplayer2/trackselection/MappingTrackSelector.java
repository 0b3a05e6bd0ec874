// Stand-in for ExoPlayer 2.11's MappingTrackSelector (ExoPlayer is not served here). Each track
// group goes to the first renderer of its type (from the format's MIME type); others are dropped.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector {
  private MappedTrackInfo currentMappedTrackInfo;

  /** Null until the player has media with known tracks. */
  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  /** Stand-in hook called by the player; null trackGroups clears the mapping. */
  public final void mapTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
    if (trackGroups == null) {
      currentMappedTrackInfo = null;
      return;
    }
    List<List<TrackGroup>> perRenderer = new ArrayList<>();
    for (int i = 0; i < rendererTypes.length; i++) {
      perRenderer.add(new ArrayList<>());
    }
    for (int g = 0; g < trackGroups.length; g++) {
      // Only the first format's MIME type decides; ExoPlayer asks each renderer which formats it
      // supports.
      int type = trackType(trackGroups.get(g).getFormat(0).sampleMimeType);
      for (int r = 0; r < rendererTypes.length; r++) {
        if (rendererTypes[r] == type) {
          perRenderer.get(r).add(trackGroups.get(g));
          break;
        }
      }
    }
    TrackGroupArray[] mapped = new TrackGroupArray[rendererTypes.length];
    for (int r = 0; r < mapped.length; r++) {
      mapped[r] = new TrackGroupArray(perRenderer.get(r).toArray(new TrackGroup[0]));
    }
    currentMappedTrackInfo = new MappedTrackInfo(mapped);
  }

  private static int trackType(String mimeType) {
    if (mimeType == null) {
      return -1;
    } else if (mimeType.startsWith("audio/")) {
      return C.TRACK_TYPE_AUDIO;
    } else if (mimeType.startsWith("video/")) {
      return C.TRACK_TYPE_VIDEO;
    } else if (mimeType.startsWith("text/") || mimeType.startsWith("application/")) {
      return C.TRACK_TYPE_TEXT;
    }
    return -1;
  }

  public static final class MappedTrackInfo {
    /** The number of renderers. */
    public final int length;
    private final TrackGroupArray[] rendererTrackGroups;

    MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
      this.rendererTrackGroups = rendererTrackGroups;
      this.length = rendererTrackGroups.length;
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return rendererTrackGroups[rendererIndex];
    }
  }
}
