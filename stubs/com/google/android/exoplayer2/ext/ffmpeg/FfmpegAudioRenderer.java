// Stand-in for ExoPlayer 2.11's FfmpegAudioRenderer (ExoPlayer is not served here). Decodes nothing.
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;

public class FfmpegAudioRenderer implements Renderer {
  public FfmpegAudioRenderer() {}

  @Override
  public int getTrackType() {
    return C.TRACK_TYPE_AUDIO;
  }
}
