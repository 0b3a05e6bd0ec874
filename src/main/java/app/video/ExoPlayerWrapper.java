/*
 * Wraps an ExoPlayer instance, a video SurfaceView and a SubtitleView inside a parent view group,
 * and exposes loading, play, pause, seek, stop, track choice and layout through the controller
 * interface. Public methods pass each player call to runOnUiThread and block on a Semaphore until
 * it finishes; callOnPlayerThread also hands a value back through an AtomicReference. Player
 * events drive a set of flags (prepared, bufferingStarted, playbackStartingPending, paused,
 * pendingViewport) and two delayed Runnables on a Handler. One Runnable reports long rebuffering
 * and the other aborts a start that never reaches READY. onTracksChanged rebuilds the
 * id-to-language map that selectAudioTrack and selectSubtitleTrack read when they rebuild the
 * track-selector parameters. setMediaSource starts each stream, and a layout set before the stream
 * is prepared is applied again at the first READY.
 */
package app.video;

import android.app.Activity;
import android.graphics.Rect;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;

import app.device.DeviceUtils;
import app.device.ScreenSize;
import app.device.TrackListBuilder;
import app.device.VideoRect;
import app.webbridge.JsEventDispatcher;
import contract.PlayerController;
import logging.Logger;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps a SimpleExoPlayer behind PlayerController and drives it from the UI thread. Subtitle and
 * audio tracks are picked by id.
 */
public class ExoPlayerWrapper extends BasePlayer implements
        PlayerController,
        TextOutput,
        NetworkChangeReceiver.NetworkTypeListener
{
    private static final String TAG = "ExoPlayer2";

    /**
     * Built once in the constructor from the app label and used by every HTTP data source,
     * including the DRM licence requests.
     */
    private final String userAgent;
    /**
     * Created with new Handler(), so it is bound to the looper of the thread that runs the
     * constructor; both delayed runnables are posted here.
     */
    private Handler handler;
    /**
     * Created only when null in initPlayer, so one meter is kept across player rebuilds and shared
     * by the media and DRM HTTP factories.
     */
    DefaultBandwidthMeter bandwidthMeter;
    /**
     * Set only by the three-argument constructor; onPlayerError checks it for null before use.
     */
    private JsEventDispatcher errorCallback;
    /**
     * These four listeners are called from the player event handler without null checks, so they
     * must be set before a stream starts.
     */
    private PlayerController.StartStopListener playbackListener;
    private PlayerController.ActionCallback completionListener;
    private PlayerController.StringCallback errorListener;
    private PlayerController.PreparedListener preparedListener;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Last parameters given to the track selector; each track selection method reads the other
     * language preference back from it so that preference is kept.
     */
    private DefaultTrackSelector.Parameters trackParams;
    private DataSource.Factory dataSourceFactory;
    private ViewGroup parentView;

    private SurfaceView surfaceView;
    private SubtitleView subtitleView;
    /**
     * The three video size fields stay null until onVideoSizeChanged runs for the current stream;
     * setMediaSource clears them again.
     */
    private Integer videoWidth;
    private Integer videoHeight;
    private Float pixelRatio;
    /**
     * True only while startingRunnable is posted on the handler.
     */
    private boolean playbackStartingPending;
    /**
     * Last playback state seen by the event listener; the startup check reads it to tell a first
     * BUFFERING after IDLE from a later one.
     */
    private int playerState = Player.STATE_IDLE;
    /**
     * Guards pendingViewport between setDisplayArea and the READY branch of the event listener.
     */
    private final Object lock = new Object();
    /**
     * Maps an id from trackIndexToId to the language label of that track; the values are always
     * Strings, and the map is emptied and refilled on every track change.
     */
    private ConcurrentHashMap trackIdMap;
    private TrackListBuilder trackNames;
    /**
     * True while bufferingRunnable is posted for a buffering phase in a prepared stream.
     */
    private boolean bufferingStarted;
    /**
     * Set at the first READY with playWhenReady true, and cleared by stop, STATE_ENDED and
     * setMediaSource.
     */
    private boolean prepared;
    /**
     * Set when a layout arrives before the stream is prepared, so the READY handler applies
     * layoutConfig again.
     */
    private boolean pendingViewport;
    private boolean surfaceReady = false;
    /**
     * Reused by getPositionSeconds so that no new Period is allocated on each call.
     */
    private Timeline.Period period = new Timeline.Period();
    /**
     * Stored by postAction and run on every later play() call; it is replaced only by the next
     * postAction.
     */
    private Runnable pendingRunnable;
    /**
     * Set by pause and cleared by play and stop; stop and onNetworkTypeChanged both read it.
     */
    private boolean paused = false;
    /**
     * configureDrm compares against the uuid and licence URL and rebuilds drmSessionManager only
     * when one of them changes; the manager stays in use for every later source.
     */
    UUID drmUuid = null;
    String drmLicenseUrl = "";
    DrmSessionManager drmSessionManager = null;
    /**
     * Clip rectangle for the surface. setDisplayArea resets it to null and builds a new one only
     * when part of the video lies outside the area.
     */
    Rect viewportCrop = new Rect();
    /**
     * Stored from each network callback and otherwise only logged.
     */
    private int networkType;

    /**
     * The error callback is assigned after initPlayer has run, so the player's error listener
     * reads this field at event time rather than when the listener is created.
     */
    public ExoPlayerWrapper(Activity activity, ViewGroup parentView, JsEventDispatcher errorCallback) {
        this(activity, parentView);

        this.errorCallback = errorCallback;
    }

    /**
     * Builds the player and adds both views to parentView at once, so parentView must be non-null
     * here even though later methods check it.
     */
    public ExoPlayerWrapper(Activity activity, ViewGroup parentView)
    {
        super(activity);
        this.parentView = parentView;

        userAgent = Util.getUserAgent(this.activity, DeviceUtils.getAppLabel(this.activity));
        handler = new Handler();
        trackIdMap = new ConcurrentHashMap();
        trackNames = new TrackListBuilder();
        // Parameters are built before any source so selectAudioTrack and selectSubtitleTrack
        // always have a preference to keep; with null languages both fall back to the fixed
        // default code.
        trackParams = buildTrackParameters(null, null);
        prepared = false;
        pendingViewport = false;
        initPlayer();
    }

    /**
     * Removes startingRunnable only when the flag says it is posted, so repeated calls do nothing.
     */
    private void cancelPlaybackStartingCheck() {
        if(playbackStartingPending) {
            Logger.getInstance().debug(TAG, "clearPlaybackStartingHandler");
            handler.removeCallbacks(startingRunnable);
            playbackStartingPending = false;
        }
    }

    /**
     * The order matters: each bringToFront raises its view above its siblings, so the subtitle
     * view, raised last, ends up above the video surface.
     */
    private void bringViewsToFront() {
        if(parentView != null) {
            parentView.bringToFront();
        }
        if(surfaceView != null) {
            surfaceView.bringToFront();
        }
        if(subtitleView != null) {
            subtitleView.bringToFront();
        }
    }

    /**
     * These readers touch the player and must run on the player thread; they serve as suppliers
     * for callOnPlayerThread, and callers unbox the returned Object.
     */
    private Long readDuration() {
        return player.getDuration();
    }

    private Long readPosition() {
        return player.getCurrentPosition();
    }

    private Timeline readTimeline() {
        return player.getCurrentTimeline();
    }

    private Integer readPeriodIndex() {
        return player.getCurrentPeriodIndex();
    }

    private Integer readPlaybackState() {
        return player.getPlaybackState();
    }

    private Boolean readPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    private void stopPlayer() { player.stop(); }

    /**
     * The video surface is detached before release.
     */
    private void releasePlayer() {
        player.clearVideoSurface();
        player.release();
    }

    /**
     * Example: renderer 1, group 2, track 3 gives 1000 + 200 + 30 = 1230, and renderer 2, group 0,
     * track 0 gives 2000. Ids stay distinct only while group and track indices are below 10.
     */
    private int trackIndexToId(int rendererIndex, int trackGroupIndex, int trackIndexInGroup) {
        // Combines renderer, group and track indices into a single id
        return rendererIndex * 1000 + trackGroupIndex*100 + trackIndexInGroup * 10;
    }

    /**
     * Only clears playWhenReady; the media stays prepared, and the next READY event arrives with
     * playWhenReady false, so onStart is not called.
     */
    private void pausePlayer() { player.setPlayWhenReady(false); }

    /**
     * Needed in setMediaSource because stop() clears the video surface from the player.
     */
    private void attachSurfaceView() {
        player.setVideoSurfaceView(surfaceView);
    }

    /**
     * Returns null below API 18. Licence requests go to licenseUrl through an HTTP factory with
     * the same user agent and bandwidth meter. With forceDefaultLicenseUrl false, a licence URL
     * carried in the key request takes precedence, and multi-session mode lets several keys be
     * open at once.
     */
    private DrmSessionManager createDrmSessionManager(
            UUID uuid, String licenseUrl, Map keyRequestProperties) throws UnsupportedDrmException {
        if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, false, createHttpDataSourceFactory(bandwidthMeter));
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(true)
                .build(drmCallback);
    }

    /**
     * Util.inferContentType reads the URI path extension: .mpd gives DASH, .m3u8 gives HLS, .ism
     * gives SmoothStreaming, and anything else gives TYPE_OTHER. For example, a path ending in
     * .m3u8 with slng and alng query parameters is still HLS. Any other type value throws
     * IllegalStateException. The progressive extractor flag lets transport streams start on
     * keyframes that are not IDR frames.
     */
    private MediaSource createMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        MediaSource source = null;

        switch (type) {
            case C.TYPE_DASH:
                source = new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
                break;
            case C.TYPE_SS:
                source = new SsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                source = new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                source = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES))
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        return source;
    }

    /**
     * The value is stored before the permit is released, so the caller blocked in acquire reads it
     * only after it is set.
     */
    private static void setResultFromSupplier(
            AtomicReference result, ResultSupplier supplier, Semaphore complete) {
        result.set(supplier.getValue());
        complete.release();
    }

    /**
     * Fires 6 seconds after BUFFERING in a prepared stream and reports a stop to the page through
     * onStop. A later READY with playWhenReady true calls onStart again.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().debug(TAG, "mPlaybackBufferingWaitRunnable: onBufferingStart");
            if (player != null){
                playbackListener.onStop();
            }
        }
    };

    /**
     * Fires 6 seconds after the first BUFFERING that follows IDLE. It aborts only if the last
     * state seen is still BUFFERING and the player is not READY: stop(true) resets the player and
     * the error listener gets a fixed message.
     */
    private Runnable startingRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if(playerState == Player.STATE_BUFFERING && player.getPlaybackState() != Player.STATE_READY){
                    Logger.getInstance().debug(TAG, "mPlaybackStartingWaitRunnable: unable to start playback: " + player.getPlaybackState());
                    player.stop(true);
                    errorListener.onMessage("unable to start playback");
                }
            }
        }
    };

    @Override
    public void bringToFront() {
        this.runOnUiThread(() -> bringViewsToFront());
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
    }

    /**
     * The argument order is text first, then audio, and callers pass their values in that order. A
     * null or empty language falls back to the fixed default code. Size and bitrate limits are
     * Integer.MAX_VALUE and the exceed flags are on, so adaptive selection is not capped by the
     * display and still picks a track when none fits. Text tracks are allowed whatever their
     * selection flags, and text without a language can be chosen.
     */
    private DefaultTrackSelector.Parameters buildTrackParameters(String textLang, String audioLang) {

        if (textLang == null || textLang.isEmpty()) {
            textLang = "bul";
        }

        if (audioLang == null || audioLang.isEmpty()) {
            audioLang = "bul";
        }

        return new DefaultTrackSelector.ParametersBuilder(activity)
                .setPreferredAudioLanguage(audioLang)
                .setPreferredTextLanguage(textLang)
                .setSelectUndeterminedTextLanguage(true)
                .setDisabledTextTrackSelectionFlags(0)
                .setForceLowestBitrate(false)
                .setAllowAudioMixedMimeTypeAdaptiveness(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE)
                .setMaxVideoBitrate(Integer.MAX_VALUE)
                .setExceedVideoConstraintsIfNecessary(true)
                .setExceedAudioConstraintsIfNecessary(true)
                .setExceedRendererCapabilitiesIfNecessary(true)
                .setViewportSize(Integer.MAX_VALUE, Integer.MAX_VALUE, false).build();
    }

    /**
     * DefaultDataSourceFactory reads local file, asset and content URIs itself and passes http and
     * https URIs to the HTTP factory; no transfer listener is given here.
     */
    private DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return
                new DefaultDataSourceFactory(activity, null,
                        createHttpDataSourceFactory(bandwidthMeter));
    }

    private Integer readState() {return player.getPlaybackState(); }

    /**
     * Both stop helpers call stop() without reset, unlike the stop(true) used for STATE_ENDED and
     * by the startup check.
     */
    private void stopAfterPlaying() {
        player.stop();
    }

    /**
     * Posts the supplier through runOnUiThread and blocks on a zero-permit Semaphore until
     * setResultFromSupplier releases it. If the wait is interrupted, the stack trace is printed
     * and whatever the reference holds at that point, possibly null, is returned.
     */
    private Object callOnPlayerThread(ResultSupplier supplier) {

        AtomicReference result = new AtomicReference();
        Semaphore complete;
        try {
            complete = new Semaphore(0);
            runOnUiThread(() -> setResultFromSupplier(result, supplier, complete));
            complete.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result.get();
    }

    private void stopAfterPaused() {
        player.stop();
    }

    /**
     * Position is in milliseconds within the current window.
     */
    private void seekToPosition(long position) {
        player.seekTo(position);
    }

    /**
     * The same layout params are given to the subtitle view, but only the surface gets the clip
     * bounds. A null viewportCrop removes any earlier clipping from the surface.
     */
    private void applyViewportLayout(RelativeLayout.LayoutParams params) {

        surfaceView.setLayoutParams(params);
        if(viewportCrop != null) {
            Logger.getInstance().debug(TAG, "setViewportCrop (w:" + (viewportCrop.right - viewportCrop.left) + ", h:"
                    + (viewportCrop.bottom - viewportCrop.top) + ", t:"
                    + viewportCrop.top + ", l:"
                    + viewportCrop.left + ", r:"
                    + viewportCrop.right + ", b:"
                    + viewportCrop.bottom + ", rP:"
                    + (params.width - params.rightMargin) + ", bP:"
                    + (params.height - params.bottomMargin) + ")");
        }
        surfaceView.setClipBounds(viewportCrop);
        Logger.getInstance().debug(TAG, "setViewportState (w:" + params.width +
                ", h:" + params.height +
                ", t:" + params.topMargin +
                ", l:" + params.leftMargin +
                ", r:" + params.rightMargin +
                ", b:" + params.bottomMargin +
                ", rP:" + (params.width - params.rightMargin) +
                ", bP:" + (params.height - params.bottomMargin) + ")");

        if(subtitleView != null) {
            subtitleView.setLayoutParams(params);
        }
    }

    private void clearVideoSurface() {
        player.clearVideoSurface();
    }

    /**
     * Reflects the lists built by the last onTracksChanged; setMediaSource clears them, so the
     * JSON is empty until the new stream reports tracks.
     */
    @Override
    public String getTracksJson() {
        return trackNames.toJson();
    }

    /**
     * stop() drops the previous source before prepare, and playWhenReady true lets the player move
     * from BUFFERING to READY and start on its own, which triggers the READY handling in the event
     * listener.
     */
    private void prepareAndPlay(MediaSource mediaSource) {
        player.stop();
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private Integer readPlaybackStateSync() {
        return player.getPlaybackState();
    }

    /**
     * The adaptive factory passes 0 ms before a quality increase, 3000 ms before a decrease, 25000
     * ms of buffer kept after discarding, and a bandwidth fraction of 0.75. For example, with an
     * estimate of 4 Mbit/s, only tracks up to 3 Mbit/s are considered.
     */
    private void initPlayer() {
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter.Builder(activity).build();
        }
        // Create a default TrackSelector
        TrackSelection.Factory abrTrackSelectionFactory = new AdaptiveTrackSelection.Factory(0, 3000, 25000, 0.75F);
        trackSelector =
                new DefaultTrackSelector(activity, abrTrackSelectionFactory);

        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Extension renderers from this factory are tried before the platform decoders, and
        // decoder fallback tries the next decoder when one fails to initialise.
        DefaultRenderersFactory renderersFactory = new FfmpegRenderersFactory(activity);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        renderersFactory.setEnableDecoderFallback(true);

        player = ExoPlayerFactory.newSimpleInstance(activity, renderersFactory, trackSelector, loadControl);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView = new SurfaceView(activity);
        surfaceView.setKeepScreenOn(true);
        // Index 0 puts the surface beneath the parent's other children, and the subtitle view
        // added later sits above it.
        parentView.addView(surfaceView, 0, params);
        // surfaceReady tracks whether the holder's surface exists. stop() clears the surface only
        // while this flag is true.
        surfaceView
                .getHolder()
                .addCallback(
                        new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                surfaceReady = true;
                            }

                            @Override
                            public void surfaceChanged(
                                    SurfaceHolder holder, int format, int width, int height) {
                                // do nothing
                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                surfaceReady = false;
                            }
                        });


        subtitleView = new SubtitleView(activity);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();
        // Added without an index, so it goes after the surface and draws above the video.
        parentView.addView(subtitleView, params);

        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Logger.getInstance().debug(TAG, "onLoadingChanged " + isLoading);
            }

            @Override
            public void onPlaybackParametersChanged(
                    PlaybackParameters arg0) {
                Logger.getInstance().debug(TAG, "onPlaybackParametersChanged");
            }

            // Drives the flags from state changes. BUFFERING arms one of the two timers, ENDED
            // resets the player and reports completion, READY cancels the startup check and
            // reports start and prepare, and IDLE cancels the startup check. ExoPlayer also moves
            // to IDLE after a playback error.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState)
                {
                    case Player.STATE_BUFFERING:
                        // prepared tells rebuffering during playback apart from startup. Before
                        // prepared, the startup check is armed only if the previous state was
                        // IDLE, so other early BUFFERING events arm no timer.
                        if(prepared) {
                            Logger.getInstance().debug(TAG, "ExoPlayer.STATE_BUFFERING: start runnable");
                            // Clearing first means repeated BUFFERING events leave at most one
                            // bufferingRunnable posted.
                            clearBufferingHandler();
                            bufferingStarted = true;
                            // report buffering if it lasts longer than 6 seconds
                            handler.postDelayed(bufferingRunnable, 6000);
                         } else if(playerState == Player.STATE_IDLE) {
                            // stop with an error if playback has not started within 6 seconds
                            cancelPlaybackStartingCheck();
                            playbackStartingPending = true;
                            handler.postDelayed(startingRunnable, 6000);
                        }
                        break;
                    case Player.STATE_ENDED:
                        // stop(true) resets the player, and clearing prepared keeps
                        // onNetworkTypeChanged from loading the finished stream again.
                        player.stop(true);
                        prepared = false;
                        completionListener.onDone();
                        break;
                    case Player.STATE_READY:
                        // a pause reports READY too; only playing resumes the page
                        if (playWhenReady) {
                            playbackListener.onStart();
                        }

                        // Reaching READY ends the startup check. Recovering from mid-playback
                        // buffering returns early. onStart has already been called, but
                        // playerState is not updated and the prepared listener is not called again.
                        cancelPlaybackStartingCheck();
                        // When prepared is true but no buffering timer is set, for example on
                        // pause followed by play, READY(false) then READY(true) falls through, and
                        // onPrepared is called again.
                        if(prepared){
                            if(bufferingStarted) {
                                clearBufferingHandler();
                                return;
                            }
                        }

                        if (playWhenReady){
                            prepared = true;
                            preparedListener.onPrepared();
                            // layoutConfig may have been computed before the video size was known;
                            // applying it again here gives the layout at the first READY.
                            if(pendingViewport){
                                synchronized (lock) {
                                    applyLayout(layoutConfig);
                                    pendingViewport = false;
                                }
                            }
                        }

                        break;
                    case Player.STATE_IDLE:
                        cancelPlaybackStartingCheck();
                        break;
                    default:
                }
                playerState = playbackState;
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Logger.getInstance().debug(TAG, "onPositionDiscontinuity: " + reason);
            }

            @Override
            public void onSeekProcessed() {
                Logger.getInstance().debug(TAG, "onSeekProcessed");
            }

            @Override
            public void onTimelineChanged(Timeline arg0, int arg1) {
                Logger.getInstance().debug(TAG, "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                StringBuilder sb = new StringBuilder("");
                // Returning before the clear calls keeps the previous lists and map when no
                // mapping is available yet.
                if (mappedTrackInfo == null) {
                    return;
                }

                trackNames.clear();
                trackIdMap.clear();
                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    if (trackGroupArray.length != 0) {
                        int rendererType = player.getRendererType(i);
                        if (rendererType == C.TRACK_TYPE_AUDIO || rendererType == C.TRACK_TYPE_TEXT) {
                            for (int j = 0; j < trackGroupArray.length; j++) {
                                TrackGroup trackGroup = trackGroupArray.get(j);
                                for (int k = 0; k < trackGroup.length; k++) {
                                    Format format = trackGroup.getFormat(k);
                                    String languageLabel = languageOf(format);
                                    int trackId = trackIndexToId(i, j, k);
                                    // Every audio and text track is stored here, including the
                                    // CEA-608 tracks left out of the subtitle list.
                                    trackIdMap.put(trackId, languageLabel);

                                    if (rendererType == C.TRACK_TYPE_TEXT) {
                                        // a lone CEA-608 track in its group is not listed
                                        if (trackGroup.length != 1 || !format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                            trackNames.addSubtitleTrack(languageLabel, trackId);
                                        }

                                    } else {
                                        trackNames.addAudioTrack(languageLabel, trackId);
                                    }
                                    sb.append(format.sampleMimeType).append(": ").append(format.codecs).append(":")
                                            .append(languageLabel).append(":").append(trackId);
                                }
                                sb.append(";  ");
                            }
                        } else {
                            // Video and any other renderer types are only added to the log line;
                            // they get no id.
                            for (int j = 0; j < trackGroupArray.length; j++) {
                                TrackGroup trackGroup = trackGroupArray.get(j);
                                for (int k = 0; k < trackGroup.length; k++) {
                                    Format format = trackGroup.getFormat(k);
                                    String languageLabel = languageOf(format);
                                    sb.append(format.sampleMimeType).append(": ").append(format.codecs).append(":")
                                            .append(languageLabel);
                                }
                                sb.append(";  ");
                            }
                        }
                    }
                }
                Logger.getInstance().debug(TAG, "onTracksChanged:" + sb);
            }
            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Logger.getInstance().debug(TAG, "onRepeatModeChanged: " + repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Logger.getInstance().debug(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
            }

            // Only forwards the localized message to the page; any exception thrown while doing so
            // is swallowed.
            @Override
            public void onPlayerError(ExoPlaybackException exception) {
                try {
                    Logger.getInstance().debug(TAG, "onPlayerError");
                    if(errorCallback != null) {
                        errorCallback.sendError(exception.getLocalizedMessage());
                    }

                } catch (Exception ignore) {}
            }
        });

        // Only stores the size and ratio for getAspectRatio; no new layout is applied from here.
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(
                    int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger.getInstance().debug(TAG, "onVideoSizeChanged");
                videoWidth = width;
                videoHeight = height;
                pixelRatio = pixelWidthHeightRatio;
            }

            @Override
            public void onRenderedFirstFrame() {
                Logger.getInstance().debug(TAG, "onRenderedFirstFrame");
            }
        });

        // Logs the selected formats, and only when at least one selection holds a format.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                boolean initialized = false;
                StringBuilder b = new StringBuilder();
                for(int i = 0; i< trackSelections.length; i++) {
                    TrackSelection s  = trackSelections.get(i);
                    if(s != null) {
                        for(int t = 0; t< s.length(); t++) {
                            Format f = s.getFormat(t);
                            b.append(f.sampleMimeType).append(", ").append(f.codecs);
                            initialized = true;
                        }
                        b.append(";  ");
                    }
                }
                if(initialized) {
                    Logger.getInstance().debug(TAG, "AnalyticsListener.onTracksChanged:" + b);
                }
            }
        });
        // Cues reach onCues on this object, which forwards them to the subtitle view.
        player.addTextOutput(this);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * An empty or "und" language becomes an empty label; any other code, such as "en", is kept as
     * it is.
     */
    private static String languageOf(Format format) {
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language;
    }

    /**
     * Same blocking pattern as callOnPlayerThread, with no result; on interrupt it returns without
     * waiting for the task.
     */
    private void runOnPlayerThread(PlayerTask task){
        try {
            Semaphore complete = new Semaphore(0);
            runOnUiThread(() -> runTaskAndRelease(task, complete));
            complete.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void runTaskAndRelease(PlayerTask task, Semaphore complete) {
        task.execute();
        complete.release();
    }

    /**
     * Passes null DRM arguments, so configureDrm returns false without touching drmSessionManager,
     * and any manager set up for an earlier stream stays attached.
     */
    @Override
    public void playUrl(String url) {
        setMediaSource(url, null, null);
    }

    /**
     * Both timers are cleared first, so a stall already in progress is neither reported as a stop
     * nor aborted unless a new BUFFERING event arms them again.
     */
    private void applyTrackSelection(String audioLanguage, String subtitlesLanguage){
        clearBufferingHandler();
        cancelPlaybackStartingCheck();
        trackParams = buildTrackParameters(subtitlesLanguage, audioLanguage);
        trackSelector.setParameters(trackParams);
    }

    /**
     * Removes bufferingRunnable only when it is marked as posted; it logs on every call.
     */
    private void clearBufferingHandler() {
        Logger.getInstance().debug(TAG, "clearBufferingHandler");
        if(bufferingStarted) {
            handler.removeCallbacks(bufferingRunnable);
            bufferingStarted = false;
        }
    }

    private interface PlayerTask {
        void execute();
    }

    private interface ResultSupplier {
        Object getValue();
    }

    /**
     * Stops the player only when it is playing or paused by the user; in both cases, and
     * otherwise, the video surface is detached and both timers are cleared. The surface pixels are
     * cleared through DeviceUtils only while the holder reports a live surface.
     */
    @Override
    public void stop() {
        if(player != null) {
            callOnPlayerThread(() -> readPlaybackStateSync());
            if(isPlaying()) {
                runOnPlayerThread(() -> stopAfterPlaying());
            } else if(paused) {
                runOnPlayerThread(() -> stopAfterPaused());
            }
            runOnPlayerThread(() -> clearVideoSurface());
            clearBufferingHandler();
            cancelPlaybackStartingCheck();
        }

        if(surfaceView != null && surfaceReady) {
            DeviceUtils.clearSurface(surfaceView.getHolder().getSurface());
        }
        prepared = false;
        paused = false;
    }

    /**
     * Accepts only the "widevine" scheme with a non-null licence URL. It returns true when
     * configured, including when nothing changed, and false for any other scheme, null input or
     * UnsupportedDrmException. Example: the same URL twice gives true both times, but the manager
     * is built only on the first call.
     */
    public boolean configureDrm(String unused, String drmScheme, String licenseUrl) {
        if(drmScheme != null && licenseUrl != null && drmScheme.equals("widevine")){
            boolean updateDrm = false;
            // After the first widevine call the field holds this same constant, so only a licence
            // URL change triggers a rebuild afterwards.
            if(drmUuid != C.WIDEVINE_UUID) {
                drmUuid = C.WIDEVINE_UUID;
                updateDrm = true;
            }
            if(!licenseUrl.equals(drmLicenseUrl)) {
                drmLicenseUrl = licenseUrl;
                updateDrm = true;
            }
            if(updateDrm) {
                try {
                    drmSessionManager =
                            createDrmSessionManager(drmUuid, drmLicenseUrl, null);
                } catch (UnsupportedDrmException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setCompletionListener(ActionCallback callback) {
        this.completionListener = callback;
    }

    /**
     * Releases the player and removes both views from the parent, both on the UI thread. After this
     * call, player still refers to the released instance, and surfaceView and subtitleView are null.
     */
    @Override
    public void reset() {
        // Timers are cleared before release so neither runnable fires against the released player.
        clearBufferingHandler();
        cancelPlaybackStartingCheck();
        if(isPlaying()) {
            runOnPlayerThread(() -> stopPlayer());
        }
        runOnPlayerThread(() -> releasePlayer());
        // View removal runs on the UI thread like the player calls; parentView is used without a
        // null check here.
        runOnPlayerThread(() -> {
            if(surfaceView != null) {
                parentView.removeView(surfaceView);
                surfaceView = null;
            }
            if(subtitleView != null) {
                parentView.removeView(subtitleView);
                subtitleView = null;
            }
        });
    }

    /**
     * Positive top and left become offsets passed to VideoRect.computeLayout, while negative ones
     * stay in top and left and become a crop. Example: top -50, left 0 and a 1920x1080 area inside
     * a 1920x1080 parent give the crop (0, 50, 1920, 1030), and the computed layout is moved 50 px
     * down.
     */
    @Override
    public void setDisplayArea(int top, int left, int width, int height, String mode) {
        int extraWidth = 0;
        int offsetTop;
        if (top < 0) {
            offsetTop = 0;
        } else {
            offsetTop = top;
            top = 0;
        }
        int offsetLeft;
        if (left < 0) {
            offsetLeft = 0;
        } else {
            offsetLeft = left;
            left = 0;
        }
        float aspectRatio = getAspectRatio();
        ScreenSize screenSize = ScreenSize.measure(activity);
        viewportCrop = null;
        int extraHeight;
        if (parentView != null) {
            int parentWidth = parentView.getWidth();
            int parentHeight = parentView.getHeight();
            // shrink to the parent and remember how much has to be cropped
            if (offsetTop == 0 && offsetLeft == 0 && (parentWidth < width || parentHeight < height) && mode.equals("fit")) {
                // Example in fit mode: top -20, left -10 and a 2000x1200 area inside a 1920x1080
                // parent give extraHeight -(1200 - 1080 - 20) = -100 and extraWidth -(2000 - 1920
                // - 10) = -70. The size becomes 1920x1080 and the crop becomes (10, 20, 1840,
                // 960).
                extraHeight = top <= 0 ? -(height - parentHeight + top) : 0;
                if (left <= 0) {
                    extraWidth = -(width - parentWidth + left);
                }
                width = parentWidth;
                height = parentHeight;
            } else {
                extraHeight = 0;
            }
        } else {
            extraHeight = 0;
        }
        layoutConfig = VideoRect.computeLayout(aspectRatio, offsetTop, offsetLeft, width, height, mode, screenSize);
        if (top < 0 || left < 0 || extraWidth < 0 || extraHeight < 0) {
            viewportCrop = new Rect(-left, -top, width + left + extraWidth, height + top + extraHeight);
            layoutConfig = new VideoRect(layoutConfig.getWidth(), layoutConfig.getHeight(),
                    layoutConfig.getTop() - top, layoutConfig.getLeft() - left,
                    layoutConfig.getRight(), layoutConfig.getBottom());
        }
        // The layout is still applied now; the flag only makes the READY handler apply
        // layoutConfig once more.
        if (!prepared) {
            synchronized (lock) {
                pendingViewport = true;
            }
        }
        applyLayout(layoutConfig);
    }

    /**
     * createLayoutParams comes from the base class; the params are built on the calling thread and
     * applied later on the UI thread without waiting.
     */
    protected void applyLayout(VideoRect layout) {
        RelativeLayout.LayoutParams params = createLayoutParams(layout);
        runOnUiThread(() -> applyViewportLayout(params));
    }

    /**
     * Example: 1280x720 gives 1.777. On a mobile device, a 1440x1080 stream with pixel ratio 1.333
     * gives 1.333 × 1.333, about 1.777. Without a known size, the base class ratio is used.
     */
    @Override
    protected float getAspectRatio() {
        if(player != null && videoWidth != null && videoHeight != null) {
            float ratio = (float)videoWidth / videoHeight;
            if(DeviceUtils.getDeviceType().equals("mobile") && pixelRatio != null) {
                ratio = ratio * pixelRatio;
            }
            return ratio;
        }
        return super.getAspectRatio();
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    /**
     * 0 means no source or no surface, 1 means playing, and 2 means otherwise.
     */
    @Override
    public int getStateCode()
    {
        if (source == null || surfaceView == null){
            return 0;
        }
        if(isPlaying())
        {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Makes three round trips to the player thread. Subtracting the period's offset in the window
     * makes the result relative to the current period. Example: window position 90,000 ms with the
     * period starting 30,000 ms into the window gives 60 seconds; division truncates, so 59,999 ms
     * gives 59.
     */
    @Override
    public int getPositionSeconds()
    {
        long position = (long) callOnPlayerThread(() -> readPosition());
        Timeline timeline= (Timeline) callOnPlayerThread(() -> readTimeline());
        if (!timeline.isEmpty()) {
            int group = (int) callOnPlayerThread(() -> readPeriodIndex());
            timeline.getPeriod(group, period);
            position -= period.getPositionInWindowMs();
        }
        return (int) (position / 1000L);
    }

    /**
     * The long is narrowed to int before the division by 1000; for example, 5,400,000 ms gives
     * 5400.
     */
    @Override
    public int getDurationSeconds()
    {
        return (int) ((long)callOnPlayerThread(() -> readDuration())) / 1000;
    }

    /**
     * Seeks only when the player is READY; in any other state the call is ignored. Seconds become
     * milliseconds in int arithmetic, so 90 gives 90,000.
     */
    @Override
    public void seekToSeconds(int seconds) {
        int state = (int) callOnPlayerThread(() -> readState());
        if (state == Player.STATE_READY){
            long position = seconds * 1000;
            runOnPlayerThread(() -> seekToPosition(position));
        }
    }

    /**
     * When the network returns (any type other than -1) while a prepared stream that the user has
     * not paused is neither playing nor buffering, the same source is loaded again from the start.
     * A stream that has ended is no longer prepared.
     */
    @Override
    public void onNetworkTypeChanged(int networkType) {
        this.networkType = networkType;
        boolean isPlaying = isPlaying();
        if(networkType != -1 && player != null && !isPlaying  && prepared && !paused && !bufferingStarted){
            playUrl(source);
        }
        Logger.getInstance().debug(TAG, "connection type is: " + networkType);
    }

    /**
     * BUFFERING counts as playing when playWhenReady is set; each call makes two round trips to
     * the player thread.
     */
    @Override
    public boolean isPlaying()
    {
        int state = (int)callOnPlayerThread(() -> readPlaybackState());
        return ((state == Player.STATE_READY) || (state == Player.STATE_BUFFERING)) && (boolean) callOnPlayerThread(() -> readPlayWhenReady());
    }

    @Override
    public void onCues(List cues) {
        // After reset the subtitle view is null and cues are dropped.
        if(subtitleView!=null) {
            subtitleView.onCues(cues);
        }
    }

    /**
     * The id comes from getTracksJson. An id of -1 or an id not in the map yields null, which
     * buildTrackParameters turns into the default language rather than disabling subtitles.
     * Example: if 2000 maps to "en", the text preference becomes "en" and the audio preference is
     * kept.
     */
    @Override
    public void selectSubtitleTrack(int id) {

        String subtitlesLanguage = null;
        if(id != -1){
            subtitlesLanguage = (String) trackIdMap.get(id);
        }
        applyTrackSelection(trackParams.preferredAudioLanguage, subtitlesLanguage);
    }

    /**
     * Same as selectSubtitleTrack, but for the audio language. The current subtitle preference is kept.
     */
    @Override
    public void selectAudioTrack(int id) {
        String audioLanguage = null;
        if(id != -1){
            audioLanguage = (String) trackIdMap.get(id);
        }
        applyTrackSelection(audioLanguage, trackParams.preferredTextLanguage);

    }

    /**
     * Only stores the action; play() runs it on the caller's thread.
     */
    @Override
    public void postAction(Runnable runnable) {
        pendingRunnable = runnable;
    }

    @Override
    public void play() {
        if(player != null){
            runOnPlayerThread(() -> startPlayer());
        } else if(player == null){
            initPlayer();
        }
        paused = false;
        if(pendingRunnable != null){
            pendingRunnable.run();
        }
    }

    @Override
    public void pause() {
        runOnPlayerThread(() -> pausePlayer());
        clearBufferingHandler();
        cancelPlaybackStartingCheck();
        // The paused state is sent to DeviceUtils before the flag is set, after the player has
        // paused on the UI thread.
        DeviceUtils.updatePlaybackState(PlaybackState.STATE_PAUSED);
        paused = true;
    }

    @Override
    public void setPreparedListener(PlayerController.PreparedListener listener)
    {
        preparedListener = listener;
    }

    @Override
    public void setPlaybackListener(PlayerController.StartStopListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setErrorListener(PlayerController.StringCallback cl) {
        this.errorListener = cl;
    }

    /**
     * Returns a diagnostic string of View visibility values for the parent, surface and subtitle
     * views, with a line only for each view that exists.
     */
    @Override
    public String getTitle() {
        String title = "";
        if(parentView != null) {
            title += "\n mParentView Visible:" + parentView.getVisibility();
        }
        if(surfaceView != null) {
            title += "\n mSurfaceView Visible:" + surfaceView.getVisibility();
        }
        if(subtitleView != null) {
            title += "\n mSubtitleView Visible:" + subtitleView.getVisibility();
        }
        return title;
    }

    @Override
    public String getPlayerName() {
        return  "ExoPlayer";
    }

    /**
     * Stops the current playback, reattaches the surface, and reads the slng and alng query
     * parameters as the subtitle and audio preferences. The track selector must get its parameters
     * before the new source is prepared, so that the first selection uses them. The DRM scheme and
     * licence URL go to configureDrm before the source is built.
     */
    @Override
    public void setMediaSource(String url, String drmScheme, String licenseUrl) {
        // stop() runs first and detaches the surface, so it is attached again before the new
        // source is prepared.
        stop();
        runOnPlayerThread(() -> attachSurfaceView());
        prepared = false;
        // The URL is kept in the base class source field, which getStateCode and
        // onNetworkTypeChanged read.
        source = url;
        Uri uri = Uri.parse(url);
        // Example: a URL ending in ?slng=en&alng=de prefers English subtitles and German audio; a
        // missing parameter falls back to the default code.
        String subtitlesLanguage = uri.getQueryParameter("slng");
        String audioLanguage = uri.getQueryParameter("alng");
        trackParams = buildTrackParameters(subtitlesLanguage, audioLanguage);
        trackSelector.setParameters(trackParams);
        // The track lists are cleared so getTracksJson is empty until onTracksChanged reports the
        // new stream.
        trackNames.clear();
        configureDrm(null, drmScheme, licenseUrl);
        MediaSource mediaSource = createMediaSource(uri);
        runOnPlayerThread(() -> prepareAndPlay(mediaSource));
        // The size fields are cleared so getAspectRatio uses the base ratio until
        // onVideoSizeChanged reports the new stream.
        videoWidth = null;
        videoHeight = null;
        pixelRatio = null;
        DeviceUtils.updatePlaybackState(PlaybackState.STATE_PLAYING);
    }

}
