// Stand-in for ExoPlayer 2.11's FrameworkMediaDrm (ExoPlayer is not served here). It does not touch
// android.media.MediaDrm; it only holds the DRM scheme's uuid.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {
  /** Stand-in for ExoMediaDrm.Provider. */
  public interface Provider {
    FrameworkMediaDrm acquireExoMediaDrm(UUID uuid) throws UnsupportedDrmException;
  }

  public static final Provider DEFAULT_PROVIDER = FrameworkMediaDrm::new;

  private final UUID uuid;

  private FrameworkMediaDrm(UUID uuid) {
    this.uuid = uuid;
  }

  public UUID getUuid() {
    return uuid;
  }
}
