/*
 * Wraps an Android VideoView behind the PlayerController contract: the constructor creates the
 * view on the UI thread, adds it to the container and wires the inherited listeners into the
 * view's MediaPlayer callbacks. Loading goes through playUrl or setMediaSource, which set the URI
 * and mark the source as loaded, so play only resumes the view until stop clears that mark. Layout
 * given before playback is kept in displayConfig and pendingLayout and applied again when the
 * prepared callback fires, which also starts playback and removes the placeholder background that
 * stop shows. View changes are posted with runOnUiThread, and reset drops the view and all
 * references, after which most methods return early.
 */
package app.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import app.device.DeviceUtils;
import app.device.ScreenSize;
import app.device.VideoRect;
import contract.PlayerController;
import logging.Logger;
import resources.DrawableIds;

/**
 * Adapts a VideoView to the PlayerController contract.
 */
public class VideoViewPlayer extends MediaTrackPlayer implements PlayerController {

  private final String logTag = getClass().getSimpleName();
  /**
   * True once setMediaSource has handed a URI to the view; play then calls start instead of
   * loading again, and stop clears it.
   */
  private boolean hasSource;
  private boolean wantPlaying;
  private VideoRect displayConfig;
  /**
   * Set when a display area arrives while not playing; the prepared callback applies displayConfig
   * and clears it while holding lock.
   */
  private boolean pendingLayout;
  private final Object lock;
  /**
   * Records which state toggleBackground last posted; it flips on the calling thread, not when the
   * posted runnable runs.
   */
  private boolean backgroundShown = false;
  /**
   * Runs on the caller's thread at the end of every play call, whether or not playback actually
   * started.
   */
  private Runnable startCallback;
  private VideoView videoView = null;
  private Logger logger;
  private ViewGroup container;

  public VideoViewPlayer(Activity activity, ViewGroup container) {
    super(activity);
    this.container = container;
    this.mediaPlayer = null;
    this.source = null;
    this.displayConfig = null;
    this.pendingLayout = false;
    this.lock = new Object();
    this.pendingSeekSeconds = 0;
    this.wantPlaying = false;
    this.hasSource = false;
    this.logger = Logger.getInstance();
    // setup reads the fields assigned above, so they must be set before it runs.
    setup();
  }

  private void setup() {
    runOnUiThread(new Runnable() {
      public void run() {
        videoView = new VideoView(activity);
      }
    });
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);
    // Index 0 puts the video view beneath the container's other children.
    this.container.addView(this.videoView, 0, params);
    setCompletionListener(completionListener);
    setErrorListener(errorListener);
    setPlaybackListener(playbackListener);
    setPreparedListener(preparedListener);
    // Installed after setErrorListener, so the view holds this handler, which logs, stops and
    // consumes the error, until setErrorListener is called again.
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      public boolean onError(MediaPlayer mp, int what, int extra) {
        logger.error(logTag, "VideoView onError: + " + Integer.toString(what) + " " + Integer.toString(extra));
        stop();
        return true;
      }
    });
    hasSource = false;
    if (source != null && wantPlaying) {
      playUrl(source);
      if (pendingSeekSeconds > 0) {
        // The pending seek is applied once and zeroed so a later load does not repeat it.
        seekToSeconds(pendingSeekSeconds);
        pendingSeekSeconds = 0;
      }
      if (displayConfig != null) {
        pendingLayout = true;
      }
    }
  }

  /**
   * Switches the view background between the video background drawable and
   * none.
   */
  private void toggleBackground() {
    // The branch is chosen from backgroundShown at call time: shown clears the background to none,
    // hidden sets the video background drawable; both clear the surface first.
    Runnable proc = backgroundShown ? new Runnable() {
      public void run() {
        DeviceUtils.clearSurface(videoView.getHolder().getSurface());
        videoView.setBackgroundResource(0);
      }
    } : new Runnable() {
      public void run() {
        DeviceUtils.clearSurface(videoView.getHolder().getSurface());
        videoView.setBackgroundResource(DrawableIds.video_bgnd);
      }
    };
    runOnUiThread(proc);
    backgroundShown = !backgroundShown;
  }

  protected void applyLayoutParams(VideoRect displayConfig) {
    if (videoView == null) return;
    // Params are built on the calling thread; the posted runnable only assigns them to the view.
    final RelativeLayout.LayoutParams layoutParams = BasePlayer.createLayoutParams(displayConfig);
    runOnUiThread(new Runnable() {
      public void run() {
        videoView.setLayoutParams(layoutParams);
      }
    });
  }

  /***************************************************************************
   * PlayerController methods
   **************************************************************************/

  @Override
  public void setMediaSource(String url, String drmScheme, String licenseUrl) {
    this.source = url;
    logger.debug(logTag, String.format("Play(%s) - %s", url, PlayerManager.getPlayer().getPlayerName()));

    if (videoView == null) return;
    // A playing view is stopped and suspended before its URI is replaced.
    if (videoView.isPlaying()) {
      videoView.stopPlayback();
      videoView.suspend();
    }
    final Uri uri = Uri.parse(url);
    runOnUiThread(new Runnable() {
      public void run() {
        videoView.setVideoURI(uri);
      }
    });
    // From here until stop(), play() resumes the view instead of loading the source again.
    this.wantPlaying = true;
    hasSource = true;
  }

  @Override
  public String getPlayerName() {
    return "VideoViewPlayer";
  }

  @Override
  public String getTitle() {
    return "VideoViewPlayer";
  }

  @Override
  public int getStateCode() {
    if (source != null && videoView != null) {
      // 0 when there is no URL or view, 1 while playing and 2 otherwise.
      return videoView.isPlaying() ? 1 : 2;
    }
    return 0;
  }

  @Override
  public void postAction(Runnable callback) {
    this.startCallback = callback;
  }

  @Override
  public void play() {
    if (videoView == null) return;
    if (hasSource) {
      if (!videoView.isPlaying()) {
        runOnUiThread(new Runnable() {
          public void run() {
            videoView.start();
          }
        });
      }
    } else {
      if (source != null) {
        playUrl(source);
      }
    }
    if (startCallback != null) {
      this.startCallback.run();
    }
  }

  @Override
  public void setCompletionListener(final ActionCallback callback) {
    if (callback != null && videoView != null) {
      // The inherited field keeps the callback, while the view gets a fresh wrapper that calls
      // onDone on each completion.
      if (completionListener != callback) {
        completionListener = callback;
      }
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
          callback.onDone();
        }
      });
    }
  }

  @Override
  public int getPositionSeconds() {
    // Whole seconds; for example 12500 ms gives 12.
    return videoView == null ? 0 : videoView.getCurrentPosition() / 1000;
  }

  @Override
  public boolean isPlaying() {
    return videoView != null && videoView.isPlaying();
  }

  @Override
  public void setDisplayArea(int top, int left, int width, int height, String mode) {
    float aspectRatio = 0;
    // The aspect ratio is read from the video only while it plays.
    if (videoView != null && videoView.isPlaying()) {
      aspectRatio = getAspectRatio();
    } else {
      // assume default 16:9 for undefined or no video source
      aspectRatio = 1.7777f;
    }
    displayConfig = VideoRect.computeLayout(aspectRatio, top, left, width, height, mode,
        ScreenSize.measure(activity));
    // When not playing, the rect is applied now and again once the video is prepared.
    if (!isPlaying()) {
      synchronized (lock) {
        pendingLayout = true;
      }
    }
    applyLayoutParams(displayConfig);
  }

  @Override
  public void setErrorListener(final StringCallback callback) {
    if (callback != null && videoView != null) {
      if (errorListener != callback) {
        errorListener = callback;
      }
      videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // Reports an empty message and returns false, leaving the error to VideoView's own
          // handling, unlike the handler set in setup.
          callback.onMessage("");
          return false;
        }
      });
    }
  }

  @Override
  public void seekToSeconds(int seconds) {
    if (videoView == null) return;
    // For example 30 seeks to 30000 ms.
    videoView.seekTo(seconds * 1000);
  }

  @Override
  public int getPlayerType() {
    return 3;
  }

  @Override
  public void bringToFront() {
    if (videoView == null) return;
    runOnUiThread(new Runnable() {
      public void run() {
        videoView.bringToFront();
      }
    });
  }

  @Override
  public void pause() {
    // wantPlaying is cleared only when a pause really happens; a view that cannot pause keeps
    // playing and keeps the flag.
    if (videoView != null && videoView.isPlaying() && videoView.canPause()) {
      videoView.pause();
      this.wantPlaying = false;
    }
  }

  @Override
  public int getDurationSeconds() {
    if (videoView == null) return 0;
	  int duration = videoView.getDuration();
    // An unknown duration of -1 gives 0; otherwise for example 95400 ms gives 95.
    return duration == -1 ? 0 : duration/1000;
  }

  @Override
  public void setPlaybackListener(final StartStopListener callback) {
    if (callback != null && videoView != null) {
      if (playbackListener != callback) {
        playbackListener = callback;
      }
      videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
          switch (what) {
          // Buffering start is reported as a stop and buffering end as a start; returning false
          // leaves the info event unconsumed.
          case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            callback.onStop();
            break;
          case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            callback.onStart();
            break;
          default:
            break;
          }
          return false;
        }
      });
    }
  }

  @Override
  public void playUrl(String url) {
    // Passes null for both DRM arguments, which setMediaSource does not use.
    setMediaSource(url, null, null);
  }

  @Override
  public void stop() {
    // Acts only while playing; a paused view keeps its source flags and stays as it is.
    if (videoView != null && videoView.isPlaying()) {
      videoView.stopPlayback();
      wantPlaying = false;
      hasSource = false;
      // Shows the placeholder background after stopping, unless it is already shown.
      if (!backgroundShown) {
        toggleBackground();
      }
    }
  }

  @Override
  public void setPreparedListener(final PreparedListener listener) {
    if (listener != null && videoView != null) {
      if (this.preparedListener != listener) {
        this.preparedListener = listener;
      }
      videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
          // Playback starts as soon as the source is prepared, without waiting for play.
          mp.start();
          mediaPlayer = mp;
          // The flag is checked outside the lock, then the layout is applied and the flag cleared
          // inside it.
          if (pendingLayout) {
            synchronized (lock) {
              applyLayoutParams(displayConfig);
              pendingLayout = false;
            }
          }
          if (backgroundShown) {
            // remove the placeholder background now that the video is ready
            toggleBackground();
          }
          // The listener is told only after playback has started and layout and background are
          // updated.
          listener.onPrepared();
        }
      });
    }
  }

  @Override
  public void reset() {
    if (videoView == null) return;
    if (videoView.isPlaying()) {
      videoView.stopPlayback();
    }
    videoView.suspend();
    // From here every method that checks videoView returns early, though setMediaSource still
    // records the URL first.
    videoView = null;
    mediaPlayer = null;
    // release references
    activity = null;
    playbackListener = null;
    completionListener = null;
    errorListener = null;
    preparedListener = null;
    container = null;
    displayConfig = null;
  }

}
