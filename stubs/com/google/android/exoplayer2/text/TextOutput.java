// Stand-in for ExoPlayer 2.11's TextOutput (ExoPlayer is not served here). Cues are left untyped
// because the stand-in never produces any.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
  void onCues(List<?> cues);
}
