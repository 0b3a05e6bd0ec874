// Stand-in for ExoPlayer 2.11's AudioProcessor (ExoPlayer is not served here). No audio is processed.
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {}
