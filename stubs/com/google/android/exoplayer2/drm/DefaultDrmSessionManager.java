// Stand-in for ExoPlayer 2.11's DefaultDrmSessionManager (ExoPlayer is not served here). It opens
// no sessions; it holds what its builder was given so that it can be read back.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class DefaultDrmSessionManager implements DrmSessionManager<FrameworkMediaCrypto> {
  private final UUID uuid;
  private final FrameworkMediaDrm.Provider mediaDrmProvider;
  private final boolean multiSession;
  private final HttpMediaDrmCallback callback;

  private DefaultDrmSessionManager(Builder builder, HttpMediaDrmCallback callback) {
    uuid = builder.uuid;
    mediaDrmProvider = builder.mediaDrmProvider;
    multiSession = builder.multiSession;
    this.callback = callback;
  }

  public UUID getUuid() {
    return uuid;
  }

  public FrameworkMediaDrm.Provider getMediaDrmProvider() {
    return mediaDrmProvider;
  }

  public boolean isMultiSession() {
    return multiSession;
  }

  public HttpMediaDrmCallback getCallback() {
    return callback;
  }

  public static final class Builder {
    private UUID uuid;
    private FrameworkMediaDrm.Provider mediaDrmProvider;
    private boolean multiSession;

    public Builder setUuidAndExoMediaDrmProvider(UUID uuid, FrameworkMediaDrm.Provider provider) {
      this.uuid = uuid;
      this.mediaDrmProvider = provider;
      return this;
    }

    public Builder setMultiSession(boolean multiSession) {
      this.multiSession = multiSession;
      return this;
    }

    /**
     * ExoPlayer's Builder.build accepts any MediaDrmCallback, but this stub accepts only an
     * HttpMediaDrmCallback.
     */
    public DefaultDrmSessionManager build(HttpMediaDrmCallback callback) {
      return new DefaultDrmSessionManager(this, callback);
    }
  }
}
