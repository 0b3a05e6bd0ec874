// Stand-in for ExoPlayer 2.11's MediaCodecSelector (ExoPlayer is not served here). No codecs are used.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {}
