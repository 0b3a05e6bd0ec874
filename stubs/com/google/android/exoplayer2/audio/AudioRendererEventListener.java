// Stand-in for ExoPlayer 2.11's AudioRendererEventListener (ExoPlayer is not served here).
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {}
