/*
 * Holds the state that player implementations share: the hosting activity, a layout rectangle, the
 * current source, and listener slots for prepare, start/stop, completion and error events.
 */
package app.video;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.device.VideoRect;
import contract.PlayerController;

public abstract class BasePlayer {
  Activity activity;
  VideoRect layoutConfig;
  String source;
  PlayerController.PreparedListener preparedListener;
  PlayerController.StartStopListener playbackListener;
  PlayerController.ActionCallback completionListener;
  PlayerController.StringCallback errorListener;

  /**
   * Uses the rectangle's width and height as the view size and its four edges as margins, so a
   * left of 10 becomes a 10-pixel left margin.
   */
  static RelativeLayout.LayoutParams createLayoutParams(VideoRect layoutConfig) {
    RelativeLayout.LayoutParams relativeParam =
        new RelativeLayout.LayoutParams(layoutConfig.getWidth(), layoutConfig.getHeight());
    relativeParam.setMargins(
        layoutConfig.getLeft(), layoutConfig.getTop(), layoutConfig.getRight(), layoutConfig.getBottom());
    return relativeParam;
  }

  BasePlayer(Activity activity) {
    this.activity = activity;
  }

  public String getCurrentUrl() {
    return source;
  }

  /**
   * View work must run on the activity's UI thread, so callers post through here.
   */
  void runOnUiThread(Runnable runnable) {
    activity.runOnUiThread(runnable);
  }

  /**
   * Fixed default ratio that subclasses may replace with a live value.
   */
  protected float getAspectRatio() {
    return 1.7777f;
  }
}
