// Stand-in for ExoPlayer 2.11's DrmSessionManager (ExoPlayer is not served here). No sessions are opened.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {}
