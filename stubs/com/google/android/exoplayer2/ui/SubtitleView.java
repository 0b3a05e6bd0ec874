// Stand-in for ExoPlayer 2.11's SubtitleView (ExoPlayer is not served here): a plain FrameLayout
// that draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;
import java.util.List;

public class SubtitleView extends FrameLayout {
  public SubtitleView(Context context) {
    super(context);
  }

  public void setUserDefaultStyle() {}

  public void setUserDefaultTextSize() {}

  public void onCues(List<?> cues) {}
}
