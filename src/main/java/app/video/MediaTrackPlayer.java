/*
 * Adapts an Android MediaPlayer to the track part of the player contract, listing audio and
 * subtitle tracks as JSON and selecting tracks by their position in MediaPlayer's track list.
 * Track queries and selections act only while the player exists and is playing; otherwise a
 * selection is dropped and the JSON holds no tracks.
 */
package app.video;

import android.app.Activity;
import android.media.MediaPlayer;

import app.device.TrackListBuilder;
import contract.PlayerController;
import logging.Logger;

abstract class MediaTrackPlayer extends BasePlayer implements PlayerController {
  protected String tag = MediaTrackPlayer.class.getSimpleName();
  MediaPlayer mediaPlayer;
  int pendingSeekSeconds;

  MediaTrackPlayer(Activity activity) {
    super(activity);
  }

  void setTrackByIndex(int index) {
    Logger.getInstance().debug(tag, "setTrackByIndex: " + index);
    // When nothing is playing the request is dropped, not kept for later.
    if (mediaPlayer != null && isPlaying()) {
      mediaPlayer.selectTrack(index);
    }
  }

  @Override
  public void selectSubtitleTrack(int trackIndex) {
    Logger.getInstance().debug(tag, "setSubtitleTrackByIndex " + trackIndex);
    // A negative index returns at once, without selecting or deselecting any track.
    if (trackIndex < 0) {
      return;
    }
    setTrackByIndex(trackIndex);
  }

  @Override
  public String getTracksJson() {
    Logger.getInstance().debug(tag, "getStreamTracksJson");

    TrackListBuilder builder = new TrackListBuilder();
    if (mediaPlayer != null && isPlaying()) {
      MediaPlayer.TrackInfo[] streamTracks = mediaPlayer.getTrackInfo();
      // i is the track's position in getTrackInfo, the same index that selectTrack takes, so it is
      // passed to the builder as the track's index.
      for (int i = 0; i < streamTracks.length; i++) {
        MediaPlayer.TrackInfo track = streamTracks[i];
        switch (track.getTrackType()) {
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
            {
              builder.addAudioTrack(track.getLanguage(), i);
              break;
            }
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            {
              builder.addSubtitleTrack(track.getLanguage(), i);
              break;
            }
        }
      }
      // Adds one video entry with the current frame size, a fixed rate of 25, and width divided by
      // height as the ratio, so 1280x720 gives about 1.78.
      builder.addVideoTrack(
          mediaPlayer.getVideoWidth(),
          mediaPlayer.getVideoHeight(),
          25f,
          (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight());
    }
    return builder.toJson();
  }

  @Override
  public void selectAudioTrack(int trackIndex) {
    Logger.getInstance().debug(tag, "setAudioTrackByIndex " + trackIndex);
    setTrackByIndex(trackIndex);
  }

  @Override
  protected float getAspectRatio() {
    // The live frame size is used only while playing; otherwise the fixed default is returned.
    if(mediaPlayer != null && mediaPlayer.isPlaying())
      return (float) mediaPlayer.getVideoWidth()/(float) mediaPlayer.getVideoHeight();
    return 1.7777f;
  }
}
