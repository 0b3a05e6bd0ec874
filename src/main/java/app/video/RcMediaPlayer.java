/*
 * Wraps an Android MediaPlayer that renders into a SurfaceView added to the given parent, with a
 * second transparent SurfaceView for subtitles on known set-top boxes. The surface callbacks
 * record each Surface and call preparePlayer, which builds and wires the MediaPlayer only once
 * every required surface exists. Requests made before that point are stored and replayed later: a
 * URL through pendingUrl in preparePlayer, and a seek and viewport in onPrepared. setDisplayArea
 * computes layout and crop for applyViewport, which changes the views on the UI thread. stop
 * releases the player but keeps the views, so play can rebuild it; reset also removes the views.
 */
package app.video;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytetor.subsurfaceinvoke.SubSurfaceInvoke;

import app.device.DeviceUtils;
import app.device.ScreenSize;
import app.device.VideoRect;
import contract.PlayerController;
import logging.Logger;

import java.io.IOException;

/**
 * mediaPlayer, source, layoutConfig, pendingSeekSeconds and the listener fields are inherited;
 * this class creates and replaces mediaPlayer itself.
 */
public class RcMediaPlayer extends MediaTrackPlayer implements PlayerController {

	private static final String				TAG						= RcMediaPlayer.class.getSimpleName();

	/**
	 * Fixed in the constructor; when true, preparePlayer also waits for subtitleSurface before
	 * building the player.
	 */
	private boolean							subtitleEnabled;
	// Surface for subtitle
	private SurfaceView						subtitleView;
	/**
	 * True from the end of preparePlayer until releasePlayer, meaning the MediaPlayer is built and
	 * wired, not that prepareAsync has finished.
	 */
	private boolean							prepared;
	/**
	 * Zero while subtitles are visible, or the negative screen height while the subtitle view is
	 * moved off screen.
	 */
	private int								subtitleOffset			= 0;
	/**
	 * Records whether the off-screen offset is in effect, so updateSubtitleOffset acts only on a
	 * real change.
	 */
	private boolean							offsetApplied;
	/**
	 * Clip bounds for playerView in its own coordinates; setDisplayArea sets it to null when no
	 * crop is needed, and setClipBounds(null) removes clipping.
	 */
	Rect									viewportCrop 			= new Rect();
	/**
	 * Created on the first widevine request in prepareDrm and reused afterwards.
	 */
	private DrmManager						drmManager;
	
	// Surface for media player
	private SurfaceView playerView;
	/**
	 * Holder of playerView, passed to MediaPlayer.setDisplay in preparePlayer.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * URL requested while no player existed; preparePlayer plays it and clears it, and play()
	 * fills it from source after a stop.
	 */
	private String pendingUrl;
	private boolean clearSurfaceOnRelease;
	/**
	 * Null until the player surface is created and again after it is destroyed; preparePlayer will
	 * not build a player while it is null.
	 */
	private Surface surface;
	/**
	 * Handed to SubSurfaceInvoke together with the player in setMediaSource.
	 */
	private Surface subtitleSurface;
	/**
	 * Set by setDisplayArea while not playing, so onPrepared applies the layout once more; read
	 * and written under stateLock.
	 */
	private boolean pendingViewport;
	/**
	 * Guards only pendingViewport and is separate from the monitor that the synchronized methods
	 * use.
	 */
	private final Object stateLock = new Object();
	/**
	 * Stored by postAction and run at the end of every play() call; it is never cleared.
	 */
	private Runnable pendingAction;
	
	
	private ViewGroup parentView;

	public RcMediaPlayer(Activity activity, ViewGroup parent) {
		super(activity);

		parentView = parent;
		pendingUrl = null;
		pendingViewport = false;
		offsetApplied = false;

		// Surface clearing after release is turned off only when both the manufacturer and the
		// model match these strings. Any other device, including one matching just one of them,
		// keeps it on.
		clearSurfaceOnRelease = !Build.MANUFACTURER.toLowerCase().equals(
				"selnelor")
				|| !Build.MODEL.toLowerCase().equals("a312");

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Inserting at index 0 puts the video surface below the parent's other children.
		playerView = new SurfaceView(this.activity);
		parent.addView(playerView, 0, layoutParams);

		surfaceHolder = playerView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.getInstance().debug(TAG, "Player surface destroyed");
				// Only the reference is dropped; an existing MediaPlayer is not released here.
				surface = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.getInstance().debug(TAG, "player holder created");
				surface = holder.getSurface();

				// Surface creation is what builds the player, so a URL given before this point
				// waits in pendingUrl.
				if (!prepared) {
					preparePlayer();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Logger.getInstance().debug(
						TAG,
						"Player surface size changed"
								+ String.format(
										"format: %d, width: %d, height: %d",
										format, width, height));
			}
		});

		subtitleEnabled = DeviceUtils.isKnownSetTopBox();

		if (subtitleEnabled) {
			subtitleView = new SurfaceView(this.activity);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Index 1 places the subtitle view just above the video; its WRAP_CONTENT size is
			// replaced when applyViewport gives it the video's layout parameters.
			parent.addView(subtitleView, 1, params);

			SurfaceHolder holder = subtitleView.getHolder();
			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Logger.getInstance().debug(TAG, "Subtitle surface destroyed");
					subtitleSurface = null;
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					Logger.getInstance().debug(TAG, "Subtitle holder created");
					subtitleSurface = holder.getSurface();

					if (!prepared) {
						preparePlayer();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					Logger.getInstance().debug(
							TAG,
							"Subtitle surface size changed"
									+ String.format(
											"format: %d, width: %d, height: %d",
											format, width, height));
				}
			});

			holder.setKeepScreenOn(true);
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			// A transparent format together with setZOrderOnTop lets the subtitle surface be
			// composited above the window and the video surface without hiding them.
			holder.setFormat(PixelFormat.TRANSPARENT);

			subtitleView.setZOrderOnTop(true);
		} else {
			subtitleView = null;
		}
	}

	/**
	 * Hides subtitles by moving the subtitle view up by the screen height (restore false) and
	 * shows them by moving it back to zero (restore true). A call that repeats the current state
	 * returns without posting anything; for example, with a screen height of 1080, the first hide
	 * sets Y to -1080 and a second hide does nothing.
	 */
	private synchronized void updateSubtitleOffset(boolean restore) {
		if (subtitleView == null) {
			return;
		}

		ScreenSize screenSize = ScreenSize.measure(activity);
		if (offsetApplied && restore) {
			subtitleOffset = 0;
			offsetApplied = false;
		} else if (!offsetApplied && !restore) {
			subtitleOffset = -screenSize.height;
			offsetApplied = true;
		} else {
			return;
		}

		// Update offset in UI thread
		final int offset = subtitleOffset;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				subtitleView.setY(offset);
			}
		});
	}

	/**
	 * The player is raised first and the subtitle view second, so subtitles end up above the
	 * video.
	 */
	private void bringViewsToFront() {
		if (playerView != null) {
			playerView.bringToFront();
		}

		if (subtitleView != null) {
			subtitleView.bringToFront();
		}
	}

	private void releasePlayer() {
		if (mediaPlayer == null) {
			return;
		}

		mediaPlayer.release();
		mediaPlayer = null;
		// Clearing the flag lets the next preparePlayer call build a fresh MediaPlayer.
		prepared = false;

		// After release the surface is still valid while it is attached, so it is cleared here on
		// the devices that enable it.
		if (clearSurfaceOnRelease && surface != null && surface.isValid()) {
			DeviceUtils.clearSurface(surface);
		}
	}

	/**
	 * Shares the object monitor with updateSubtitleOffset. It returns early while already prepared
	 * or while a required surface is missing; a later surfaceCreated callback or play() retries
	 * it.
	 */
	private synchronized void preparePlayer() {
		if (prepared || surface == null
				|| (subtitleEnabled && subtitleSurface == null)) {
			return;
		}

		mediaPlayer = new MediaPlayer();
		
		// setMediaSource repeats this audio setup after each reset().
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		}
		
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as preparation completes, so each prepareAsync in
				// setMediaSource leads straight to playback.
				mp.start();

				if (preparedListener != null) {
					preparedListener.onPrepared();
				}

				// Seek to the position requested before the player was prepared
				if (pendingSeekSeconds > 0) {
					// This runs after start() because seekToSeconds ignores the request unless the
					// player is playing; for example, 90 becomes seekTo(90000). A value of 0 means
					// no pending seek.
					seekToSeconds(pendingSeekSeconds);
					pendingSeekSeconds = 0;
				}

				// Restore viewport state
				if (pendingViewport) {
					synchronized (stateLock) {
						// Applies the layout that setDisplayArea stored before playback started.
						applyViewport(layoutConfig);
						pendingViewport = false;
					}
				}
			}
		});

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (completionListener != null) {
							completionListener.onDone();
						}
					}
				});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The message joins the two codes; for example, MEDIA_ERROR_SERVER_DIED with
				// MEDIA_ERROR_IO gives "MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO", and an
				// unrecognised what of 5 with extra 7 gives "MEDIA_ERROR_UNKNOWN:5, 7".
				String msg = "";
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					msg += "MEDIA_ERROR_SERVER_DIED";
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					msg += "MEDIA_ERROR_UNKNOWN";
					break;
				default:
					msg += "MEDIA_ERROR_UNKNOWN:" + what;
					break;

				}

				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					msg += ", MEDIA_ERROR_IO";
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					msg += ", MEDIA_ERROR_MALFORMED";
					break;

				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					msg += ", MEDIA_ERROR_TIMED_OUT";
					break;

				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					msg += ", MEDIA_ERROR_UNSUPPORTED";
					break;
				default:
					msg += ", " + extra;
					break;
				}
				Logger.getInstance().info(TAG,
						"RCMediaPlayer: OnErrorListener: " +msg);
				if (errorListener != null) {
					errorListener.onMessage(msg);
				}
				// Returning false from onError makes MediaPlayer also invoke the completion
				// listener. An error therefore reaches completionListener.onDone as well.
				return false;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Nothing is handled or logged without a playback listener. Buffering start is
				// reported as onStop and buffering end as onStart; every other code is only
				// logged.
				if (playbackListener != null) {
					// Codes without a public MediaPlayer constant are written as numbers
					switch (what) {
					case MediaPlayer.MEDIA_ERROR_IO:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_ERROR_IO");
						break;
					case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_BAD_INTERLEAVING");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_BUFFERING_END");
						playbackListener.onStart();
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_BUFFERING_START");
						playbackListener.onStop();
						break;
					case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_METADATA_UPDATE ");
						break;
					case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_NOT_SEEKABLE");
						break;
					case 703:

						Logger.getInstance().info(
								TAG,
								"RCMediaPlayer: MEDIA_INFO_NETWORK_BANDWIDTH: "
										+ extra);
						break;
					case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:

						Logger.getInstance()
								.info(TAG,
										"RCMediaPlayer: MEDIA_INFO_VIDEO_TRACK_LAGGING");
						break;

					case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_VIDEO_RENDERING_START");
						break;
					case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
						Logger.getInstance()
								.info(TAG,
										"RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_SUBTITLE");
						break;
					case 900:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_TIMED_TEXT_ERROR ");
						break;
					case 10950:
						Logger.getInstance()
								.info(TAG,
										"RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_AUDIO ");
						break;
					case 10951:
						Logger.getInstance()
								.info(TAG,
										"RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_VIDEO  ");
						break;
					// 这里额外检测代码解码类型
					case 10970:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: MEDIA_INFO_CODEC_TYPE_HEVC");
						break;
					case 10973:
                        Logger.getInstance()
                                .info(TAG,
                                        "RCMediaPlayer: MEDIA_INFO_NO_VIDEO ");
                        break;
					case 10972:
                        Logger.getInstance()
                                .info(TAG,
                                        "RCMediaPlayer: MEDIA_INFO_NO_AUDIO ");
                        break;
					case MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
                        Logger.getInstance()
                                .info(TAG,
                                        "RCMediaPlayer: MEDIA_INFO_VIDEO_NOT_PLAYING");
                        break;
					case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                        Logger.getInstance()
                                .info(TAG,
                                        "RCMediaPlayer: MEDIA_INFO_AUDIO_NOT_PLAYING");
                        break;
                    case 803:
                        Logger.getInstance()
                                .info(TAG,
                                        "RCMediaPlayer: MEDIA_INFO_EXTERNAL_METADATA_UPDATE");
                        break;
					default:
						Logger.getInstance().info(TAG,
								"RCMediaPlayer: unknown state: " + what+", "+extra);
						break;
					}

				}
				// Returning false reports the info event as not handled.
				return false;
			}
		});

		// Set before the pending URL is replayed, so the nested setMediaSource call finds the
		// player ready instead of storing the URL again.
		prepared = true;

		// Handle pending requests
		if (pendingUrl != null) {
			// The replay goes through playUrl, which passes no DRM scheme, so DRM is prepared only
			// in the original setMediaSource call.
			playUrl(pendingUrl);
			pendingUrl = null;
		}
	}

	/**
	 * Converts the layout to RelativeLayout parameters and applies them, with the current crop, on
	 * the UI thread. The subtitle view receives the same parameters so subtitles cover exactly the
	 * video area.
	 */
	protected void applyViewport(VideoRect params) {
		if (playerView == null) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = BasePlayer
				.createLayoutParams(params);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerView.setLayoutParams(layoutParams);
				if (viewportCrop != null) {
					Logger.getInstance()
							.debug(TAG,
									"setViewportCrop (w:"
											+ (viewportCrop.right - viewportCrop.left)
											+ ", h:"
											+ (viewportCrop.bottom - viewportCrop.top)
											+ ", t:" + viewportCrop.top
											+ ", l:" + viewportCrop.left
											+ ", r:" + viewportCrop.right
											+ ", b:" + viewportCrop.bottom
											+ ", rP:"
											+ (layoutParams.width - layoutParams.rightMargin)
											+ ", bP:"
											+ (layoutParams.height - layoutParams.bottomMargin)
											+ ")");
				}
				playerView.setClipBounds(viewportCrop);

				Logger.getInstance()
						.debug(TAG,
								"setViewportState (w:"
										+ layoutParams.width
										+ ", h:"
										+ layoutParams.height
										+ ", t:"
										+ layoutParams.topMargin
										+ ", l:"
										+ layoutParams.leftMargin
										+ ", r:"
										+ layoutParams.rightMargin
										+ ", b:"
										+ layoutParams.bottomMargin
										+ ", rP:"
										+ (layoutParams.width - layoutParams.rightMargin)
										+ ", bP:"
										+ (layoutParams.height - layoutParams.bottomMargin)
										+ ")");

				if (subtitleView != null) {
					subtitleView.setLayoutParams(layoutParams);
				}
			}
		});
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {

			mediaPlayer.pause();
			DeviceUtils.updatePlaybackState(
					PlaybackState.STATE_PAUSED);
			// Pausing also moves subtitles off screen; selecting a subtitle track brings them
			// back.
			updateSubtitleOffset(false);

		}

	}

	/**
	 * Returns 0 unless the player is playing, when the duration is -1, or when the call throws;
	 * otherwise milliseconds are truncated to seconds, so 125500 gives 125.
	 */
	@Override
	public int getDurationSeconds() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int time = mediaPlayer.getDuration();
				return time != -1 ? time / 1000 : 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void setPlaybackListener(StartStopListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	@Override
	public void playUrl(String url) {
		setMediaSource(url, null, null);
	}

	@Override
	public void stop() {
		// The views stay attached after this, so play() can build a new player on the same
		// surfaces.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();

			}

			updateSubtitleOffset(false);
			releasePlayer();
		}
	}

	@Override
	public void setPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * Unlike stop, this also detaches both views from the parent and drops the references to them.
	 */
	@Override
	public void reset() {
		Logger.getInstance().debug(TAG, "onDestroy");
		if (mediaPlayer != null) {
			if (isPlaying()) {

				mediaPlayer.stop();
			}

			releasePlayer();
		}

		if (parentView != null) {
			if (playerView != null) {
				Logger.getInstance().debug(TAG,
						"remove mPlayerView from mParentView");
				parentView.removeView(playerView);
				playerView = null;
			}

			if (subtitleView != null) {
				Logger.getInstance().debug(TAG,
						"remove mSubtitleView from mParentView");
				parentView.removeView(subtitleView);
				subtitleView = null;
			}
		}

	}

	@Override
	public void bringToFront() {

		runOnUiThread(() -> bringViewsToFront());

	}

	@Override
	public void setMediaSource(String url, String drmScheme, String licenseUrl) {
		preparePlayer();
		// The result is ignored, and DRM is set up even when the URL is only stored for later.
		prepareDrm(url, drmScheme, licenseUrl);
		
		// Store url if player in not ready
		if (mediaPlayer == null) {
			pendingUrl = url;
			return;
		}

		try {
			mediaPlayer.reset();
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
			}
			
			mediaPlayer.setDataSource(url);
			if (subtitleSurface != null)
				try {
					// A failure here is only printed, so playback continues without the subtitle
					// surface.
					SubSurfaceInvoke.setSubtitleSurfaceInvoke(subtitleSurface,
							mediaPlayer);
				} catch (Exception e) {
					e.printStackTrace();
				}

			mediaPlayer.prepareAsync();
			source = url;
			DeviceUtils
					.updatePlaybackState(PlaybackState.STATE_PLAYING);
		} catch (IOException e) {
			Logger.getInstance().error(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.getInstance().error(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	@Override
	public int getStateCode() {
		// 0 means no source or no player, 1 means playing, and 2 covers every other state,
		// including paused and still preparing.
		if (source == null || mediaPlayer == null) {
			return 0;
		}

		return mediaPlayer.isPlaying() ? 1 : 2;
	}

	@Override
	public void seekToSeconds(int sec) {
		// Requests made while not playing are dropped; pendingSeekSeconds is the route for a seek
		// before playback.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(sec * 1000);
		}
	}

	@Override
	public String getPlayerName() {
		return TAG;
	}

	@Override
	public String getTitle() {
		return TAG;
	}

	@Override
	public int getPlayerType() {

		return 2;
	}

	@Override
	public int getPositionSeconds() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				// Milliseconds are truncated, so 59999 gives 59.
				int time = mediaPlayer.getCurrentPosition();
				return time / 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	public void play() {
		// With a live player the stored source is loaded again from the start through reset(),
		// rather than resumed.
		if (mediaPlayer != null) {

			playUrl(source);
		} else {
			// A player released by stop() is built again and replays the stored source.
			if (pendingUrl == null)
				pendingUrl = source;
			// This builds the player when both surfaces exist and replays pendingUrl; otherwise a
			// later surfaceCreated callback does it.
			preparePlayer();
		}
		if (pendingAction != null)
			pendingAction.run();

	}

	@Override
	public void postAction(Runnable action) {
		// Replaces any earlier action; play() runs it on the calling thread.
		pendingAction = action;
	}

	@Override
	public void setCompletionListener(ActionCallback listener) {
		completionListener = listener;
	}

	@Override
	public void setErrorListener(StringCallback listener) {
		errorListener = listener;

	}
	@Override
	public void setDisplayArea(int top, int left, int width, int height,
			String mode) {
		int extraScaleW = 0;
		int extraScaleH = 0;

		int offsetTop = top >= 0 ? 0 : top;
		top = top >= 0 ? top : 0;

		int offsetLeft = left >= 0 ? 0 : left;
		left = left >= 0 ? left : 0;

		float ratio = getAspectRatio();
		ScreenSize screenSize = ScreenSize.measure(activity);

		int parentWidth, parentHeight;
		
		// Reset on every call so a crop from an earlier area does not carry over.
		viewportCrop =null;
		// Check if crop request came
		if (parentView != null) {
			parentWidth = parentView.getWidth();
			parentHeight = parentView.getHeight();

			// If the requested width|height exceeds the parent view
			if ((top == 0 && left == 0 && parentWidth < width)
					|| (parentHeight < height && mode.equals("fit"))) {
				extraScaleH = offsetTop <= 0 ? -(height - parentHeight + offsetTop)
						: 0;
				extraScaleW = offsetLeft <= 0 ? -(width - parentWidth + offsetLeft)
						: 0;

				width = parentWidth;
				height = parentHeight;
			}
		}

		layoutConfig = VideoRect.computeLayout(ratio, top, left, width, height,
				mode, screenSize);

		// A crop is needed only when an offset or an excess is negative; otherwise viewportCrop
		// stays null and clipping is removed.
		if (offsetTop < 0 || offsetLeft < 0 || extraScaleW < 0
				|| extraScaleH < 0) {
			viewportCrop = new Rect(-offsetLeft, -offsetTop, width
					+ offsetLeft + extraScaleW, height + offsetTop
					+ extraScaleH);

			layoutConfig = new VideoRect(layoutConfig.getWidth(),
					layoutConfig.getHeight(),
					layoutConfig.getTop() - offsetTop,
					layoutConfig.getLeft() - offsetLeft,
					layoutConfig.getRight(), layoutConfig.getBottom());
		}

		// If the player is not playing yet, reapply the viewport
		// once it is prepared
		if (!isPlaying()) {
			synchronized (stateLock) {
				pendingViewport = true;
			}
		}
		applyViewport(layoutConfig);

	}
	
	@Override
	public void selectSubtitleTrack(int index)
	{
		if(index<0)
		{
			// A negative index hides subtitles and selects no track. Any valid index brings them
			// back first.
			updateSubtitleOffset(false);
			return;
		}
		// Showing subtitles again before the track switch undoes the hide done by pause or by a
		// negative index.
		updateSubtitleOffset(true);

		super.selectSubtitleTrack(index);
	}

	@Override
	public boolean isPlaying() {
		// False whenever no player exists, including after stop or reset.
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * Returns false on every path. Only "widevine" is handled: the manager is configured, prepared
	 * for the URL, and asked for rights, and a configure failure still lets the later steps run. A
	 * null scheme or license URL skips DRM entirely.
	 */
	public boolean prepareDrm(String url, String drmScheme, String licenseURL) {
		if(drmScheme == null || licenseURL==null)
			return false;
		if (drmScheme.equals("widevine")) {
			if (drmManager == null) {
				drmManager = new DrmManager(activity);
			}

			if (drmManager != null) {

				if (drmManager.isProvisioned()) {
					try {
						drmManager.configure("widevine", licenseURL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					drmManager.prepareContent(url);
					// A non-zero result is only logged, so the caller still loads the URL.
					if (drmManager.acquireRights(url) != 0) {

						Logger.getInstance().error(
								TAG,
								"Unable to acquire drm rights for:" + url);
					}
				} else {
					Logger.getInstance().error(TAG,
							"Device not drm provisioned");
				}
			} else {
				Logger.getInstance().error(TAG, "Unable to init drm");
			}
		} else {
			Logger.getInstance().error(TAG, "Unknown drm type:" + drmScheme);

			Logger.getInstance()
					.error(TAG, "remove mSubtitleView from mParentView");
		}

		return false;
	}
	
}
