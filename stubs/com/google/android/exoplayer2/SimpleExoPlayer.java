// Stand-in for ExoPlayer 2.11's SimpleExoPlayer (ExoPlayer is not served here). It decodes nothing:
// it keeps the player state machine, a position driven by SystemClock.elapsedRealtime(), and what
// the media source can read without decoding (duration and track groups).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
  private static final int TIMELINE_CHANGE_REASON_PREPARED = 0;
  private static final int TIMELINE_CHANGE_REASON_RESET = 1;
  private static final int DISCONTINUITY_REASON_SEEK = 1;

  private final Handler handler;
  private final Renderer[] renderers;
  private final int[] rendererTypes;
  private final MappingTrackSelector trackSelector;
  private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
  // Kept but never called: no frames or cues are decoded.
  private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
  private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
  private final Runnable endCheck = this::checkEnded;

  private SurfaceView surfaceView;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private boolean loading;
  /** Bumped by stop/prepare/release so that a late result of an earlier prepare is dropped. */
  private int generation;
  private Timeline timeline = Timeline.EMPTY;
  private TrackGroupArray trackGroups = new TrackGroupArray();
  private long positionMs;
  private long positionRealtimeMs;

  SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    renderers = renderersFactory.createRenderers(handler);
    rendererTypes = new int[renderers.length];
    for (int i = 0; i < renderers.length; i++) {
      rendererTypes[i] = renderers[i].getTrackType();
    }
    this.trackSelector = trackSelector;
  }

  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  public void addVideoListener(VideoListener listener) {
    videoListeners.add(listener);
  }

  public void addAnalyticsListener(AnalyticsListener listener) {
    analyticsListeners.add(listener);
  }

  public void addTextOutput(TextOutput output) {
    textOutputs.add(output);
  }

  public void setVideoSurfaceView(SurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  public void clearVideoSurface() {
    surfaceView = null;
  }

  public int getRendererCount() {
    return renderers.length;
  }

  public int getRendererType(int index) {
    return rendererTypes[index];
  }

  /** Goes to BUFFERING, reads the media on a background thread, then goes to READY (or errors). */
  public void prepare(MediaSource mediaSource) {
    reset(true);
    int gen = generation;
    // ExoPlayer prepares media and renderers on its internal playback thread. This stub only calls
    // mediaSource.load() on a daemon thread, decodes nothing and posts the outcome to the handler.
    Thread loader = new Thread(() -> {
      Runnable result;
      try {
        mediaSource.load();
        result = () -> onLoaded(gen, mediaSource);
      } catch (IOException | RuntimeException e) {
        result = () -> onLoadError(gen, e);
      }
      handler.post(result);
    }, "SimpleExoPlayer:Loader");
    loader.setDaemon(true);
    loader.start();
    setLoading(true);
    setState(STATE_BUFFERING);
  }

  private void onLoaded(int gen, MediaSource mediaSource) {
    if (gen != generation) {
      return;
    }
    timeline = new Timeline(false, mediaSource.getDurationMs());
    for (Player.EventListener l : listeners) {
      l.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PREPARED);
    }
    if (mediaSource.getTrackGroups().length > 0) {
      trackGroups = mediaSource.getTrackGroups();
      trackSelector.mapTracks(rendererTypes, trackGroups);
      notifyTracksChanged();
    }
    setLoading(false);
    setState(STATE_READY);
  }

  private void onLoadError(int gen, Exception e) {
    if (gen != generation) {
      return;
    }
    setLoading(false);
    ExoPlaybackException error = new ExoPlaybackException(e);
    for (Player.EventListener l : listeners) {
      l.onPlayerError(error);
    }
    setState(STATE_IDLE);
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) {
      return;
    }
    syncPosition();
    this.playWhenReady = playWhenReady;
    scheduleEndCheck();
    for (Player.EventListener l : listeners) {
      l.onPlayerStateChanged(playWhenReady, state);
    }
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public int getPlaybackState() {
    return state;
  }

  public void seekTo(long positionMs) {
    long duration = timeline.durationMs;
    this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
    positionRealtimeMs = SystemClock.elapsedRealtime();
    for (Player.EventListener l : listeners) {
      l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
    }
    if (state == STATE_ENDED && this.positionMs < duration) {
      setState(STATE_READY);
    } else {
      scheduleEndCheck();
    }
    for (Player.EventListener l : listeners) {
      l.onSeekProcessed();
    }
  }

  public void stop() {
    stop(false);
  }

  /** Goes to IDLE; with reset the timeline and the position are dropped as well. */
  public void stop(boolean reset) {
    reset(reset);
    setState(STATE_IDLE);
  }

  public void release() {
    listeners.clear();
    analyticsListeners.clear();
    videoListeners.clear();
    textOutputs.clear();
    stop(true);
    surfaceView = null;
  }

  public long getDuration() {
    return timeline.durationMs;
  }

  /**
   * ExoPlayer reports the position of the rendered media. Here it is the stored position plus the
   * wall-clock time that has passed while READY and playing, capped at a known duration.
   */
  public long getCurrentPosition() {
    long position = positionMs;
    if (state == STATE_READY && playWhenReady) {
      position += SystemClock.elapsedRealtime() - positionRealtimeMs;
    }
    return timeline.durationMs == C.TIME_UNSET ? position : Math.min(position, timeline.durationMs);
  }

  public Timeline getCurrentTimeline() {
    return timeline;
  }

  public int getCurrentPeriodIndex() {
    // Always 0, since the stub timeline holds at most one period, whereas ExoPlayer returns the
    // index of the playing period.
    return 0;
  }

  /** Drops the loaded media: pending load, tracks and, with resetPosition, timeline and position. */
  private void reset(boolean resetPosition) {
    generation++;
    syncPosition();
    setLoading(false);
    if (trackGroups.length > 0) {
      trackGroups = new TrackGroupArray();
      trackSelector.mapTracks(rendererTypes, null);
      notifyTracksChanged();
    }
    if (resetPosition) {
      positionMs = 0;
      if (!timeline.isEmpty()) {
        timeline = Timeline.EMPTY;
        for (Player.EventListener l : listeners) {
          l.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_RESET);
        }
      }
    }
  }

  private void setState(int newState) {
    if (state == newState) {
      return;
    }
    syncPosition();
    state = newState;
    scheduleEndCheck();
    for (Player.EventListener l : listeners) {
      l.onPlayerStateChanged(playWhenReady, newState);
    }
  }

  private void setLoading(boolean loading) {
    if (this.loading != loading) {
      this.loading = loading;
      for (Player.EventListener l : listeners) {
        l.onLoadingChanged(loading);
      }
    }
  }

  private void notifyTracksChanged() {
    TrackSelectionArray selections = new TrackSelectionArray(new TrackSelection[renderers.length]);
    for (Player.EventListener l : listeners) {
      l.onTracksChanged(trackGroups, selections);
    }
    AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
    for (AnalyticsListener l : analyticsListeners) {
      l.onTracksChanged(time, trackGroups, selections);
    }
  }

  private void syncPosition() {
    positionMs = getCurrentPosition();
    positionRealtimeMs = SystemClock.elapsedRealtime();
  }

  /** While the clock moves through media of known duration, posts the switch to ENDED. */
  private void scheduleEndCheck() {
    // ExoPlayer reaches ENDED when its renderers finish the media. Here only this timer, posted
    // for the remaining duration, does so.
    handler.removeCallbacks(endCheck);
    if (state == STATE_READY && playWhenReady && timeline.durationMs != C.TIME_UNSET) {
      handler.postDelayed(endCheck, Math.max(0, timeline.durationMs - getCurrentPosition()));
    }
  }

  private void checkEnded() {
    if (getCurrentPosition() >= timeline.durationMs) {
      setState(STATE_ENDED);
    } else {
      scheduleEndCheck();
    }
  }
}
