/*
 * Plays broadcast TV channels through the Android TV Input Framework by hosting a TvView inside
 * the container passed to the constructor. The constructor loads the channel list and, on API 26
 * and later, creates the TvView, registers an input-manager callback and attaches TvView
 * callbacks. setMediaSource and playUrl find a channel by the base name of a URL and then tune it,
 * time-shift into it, or leave current playback alone. The TvView callbacks write back shared
 * state: video availability, a track summary, the track store and language map read by
 * getTracksJson, and time-shift positions stored on the current channel. reset detaches the view
 * and unregisters the input callback.
 */
package app.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.device.ScreenSize;
import app.device.TrackListBuilder;
import app.device.TvChannel;
import app.device.VideoRect;
import contract.PlayerController;
import logging.Logger;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DvbPlayer extends MediaTrackPlayer implements PlayerController {
    private static final String TAG = "DvbPlayer";
    /**
     * Set once by initTvView, even below API 26 where no TvView is created; play uses it to decide
     * between creating the view and retuning.
     */
    private boolean initialized;
    private TvInputManager inputManager;
    /**
     * URI last passed to tuneTo; currentUrl below holds the input id from the same call, not a
     * URL.
     */
    Uri currentUri;
    private TvView tvView;
    private ViewGroup container;
    private View lastAddedView;
    public static List<TvChannel> channels;
    /**
     * First child of the root that was visible before the TvView was added; initTvView brings it
     * back in front of the video.
     */
    private View firstVisibleChild;
    private String lastInputId;
    private boolean pendingRefresh;
    private boolean needsLayoutFix;
    private boolean dirty;
    private Context appContext;
    String currentUrl;
    /**
     * Registered in initTvView with messageHandler and unregistered in releaseTvView; each
     * override only delegates.
     */
    private final TvInputManager.TvInputCallback inputCallback = new TvInputManager.TvInputCallback() {
        @Override
        public void onInputStateChanged(String inputId, int status) {
            super.onInputStateChanged(inputId, status);
        }

        @Override
        public void onInputAdded(String inputId) {
        }

        @Override
        public void onInputRemoved(String inputId) {
            super.onInputRemoved(inputId);
        }

        @Override
        public void onInputUpdated(String inputId) {
            super.onInputUpdated(inputId);
        }

        @Override
        public void onTvInputInfoUpdated(TvInputInfo inputInfo) {
            Objects.toString(inputInfo);
            super.onTvInputInfoUpdated(inputInfo);
        }
    };
    private ViewGroup rootView;
    /**
     * Current channel, assigned by startChannel. getDurationSeconds, pause, onTracksChanged and
     * the TUNING branch of onVideoUnavailable read it without a null check, so they expect a
     * channel to have been started.
     */
    TvChannel channel;
    private final Object lock = new Object();
    TrackListBuilder trackStore;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the player, so
     * input-manager callbacks arrive on that thread.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public String getMessageName(Message message) {
            Objects.toString(message);
            return super.getMessageName(message);
        }
    };
    /**
     * True from onVideoAvailable until onVideoUnavailable or stop; it gates isPlaying, pause and
     * the time-shift branch of setMediaSource.
     */
    boolean videoAvailable;
    String trackSummary = "";
    /**
     * Maps the 1-based track index from onTracksChanged to that track's language code.
     */
    private ConcurrentHashMap trackLanguages;
    private Runnable pendingAction;
    private Activity activity;
    private int state = 0;
    /**
     * Changed only by pause, which flips it just when a time-shift pause or resume was issued.
     */
    boolean paused;
    private final TvView.TvInputCallback tvViewCallback = new TvView.TvInputCallback() {
        @Override
        public void onConnectionFailed(String inputId) {
            super.onConnectionFailed(inputId);
        }

        @Override
        public void onDisconnected(String inputId) {
            super.onDisconnected(inputId);
        }

        @Override
        public void onVideoAvailable(String inputId) {
            // Clears the summary so the next onTracksChanged rebuilds it from scratch, then turns
            // captions on and marks video as available.
            trackSummary = "";
            tvView.setCaptionEnabled(true);
            videoAvailable = true;
            refreshLayout(rootView);
            refreshLayout(tvView);
            super.onVideoAvailable(inputId);
        }

        @Override
        public void onContentAllowed(String inputId) {
            super.onContentAllowed(inputId);
        }

        @Override
        public void onContentBlocked(String inputId, TvContentRating rating) {
            Objects.toString(rating);
            super.onContentBlocked(inputId, rating);
        }

        @Override
        public void onTimeShiftStatusChanged(String inputId, int status) {
            super.onTimeShiftStatusChanged(inputId, status);
        }

        @Override
        public void onChannelRetuned(String inputId, Uri channelUri) {
            Objects.toString(channelUri);
            super.onChannelRetuned(inputId, channelUri);
        }

        @Override
        public void onVideoSizeChanged(String inputId, int width, int height) {
            super.onVideoSizeChanged(inputId, width, height);
        }

        @Override
        public void onTracksChanged(String inputId, List trackList) {
            // Both collections are rebuilt on every change, so tracks of a previous channel or
            // tuning never linger.
            trackStore.clear();
            trackLanguages.clear();
            // The sort needs List.sort, added in API 24; below that the input's own order decides
            // the indices.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                trackList.sort(new Comparator() {
                    // Case-insensitive order of track ids, so ids "a2", "A1", "s1" sort as "A1",
                    // "a2", "s1".
                    public int compareById(TvTrackInfo first, TvTrackInfo second) {
                        return  first.getId().compareToIgnoreCase(second.getId());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareById((TvTrackInfo)first, (TvTrackInfo)second);
                    }
                });
            }

            // idx is raised before use, so the first track is 1; audio, video and subtitle tracks
            // share one sequence, e.g. audio, video, subtitle get 1, 2, 3.
            int idx = 0;
            String summary = "";

            for (Object item : trackList) {
                TvTrackInfo track = (TvTrackInfo) item;
                ++idx;
                int trackType = track.getType();
                String trackTypeName = "";
                // Any other type leaves the name empty in the summary.
                switch (track.getType()) {
                    case TvTrackInfo.TYPE_AUDIO:
                        trackTypeName = "audio";
                        break;
                    case TvTrackInfo.TYPE_VIDEO:
                        trackTypeName = "video";
                        break;
                    case TvTrackInfo.TYPE_SUBTITLE:
                        trackTypeName = "subt";
                        break;
                }

                // An audio entry reads like TvTrackInfo{audio,1,eng, descr=null, aChanCnt=2,
                // aSampleRate=48000}; every entry, the last included, is followed by ", ".
                summary = summary + "TvTrackInfo{" + trackTypeName + "," + track.getId() + "," + track.getLanguage() + ", descr=" + track.getDescription() + (trackType == TvTrackInfo.TYPE_AUDIO ? ", aChanCnt=" + track.getAudioChannelCount() + ", aSampleRate=" + track.getAudioSampleRate() : "") + (trackType == TvTrackInfo.TYPE_VIDEO ? ", vWidth=" + track.getVideoWidth() + ", vHeight=" + track.getVideoHeight() + ", vFrameRate=" + track.getVideoFrameRate() + ", vPixelAspectRatio=" + track.getVideoPixelAspectRatio() : "") + "}";
                summary = summary + ", ";
                String id = track.getLanguage();
                // ConcurrentHashMap rejects null values; tracks without a language are not indexed
                if (id != null) {
                    trackLanguages.put(idx, id);
                }
                // Only subtitle and audio tracks enter the store, under the shared index; the
                // language passed may be null.
                if(trackType == TvTrackInfo.TYPE_SUBTITLE) {
                    trackStore.addSubtitleTrack(id, idx);
                } else if (trackType == TvTrackInfo.TYPE_AUDIO) {
                    trackStore.addAudioTrack(id, idx);
                }
            }

            // While the channel is not ready, one video entry follows the audio and subtitle tracks.
            if(!channel.isReady()) {
                trackStore.addVideoTrack(channel.getWidth(), channel.getHeight(), 0.0F, 1.0F);
            }

            // Either branch leaves trackSummary equal to the newly built summary.
            if (!trackSummary.equals(summary)) {
                trackSummary = summary;
            }

            super.onTracksChanged(inputId, trackList);
        }

        @Override
        public void onTrackSelected(String inputId, int trackType, String trackId) {
            super.onTrackSelected(inputId, trackType, trackId);
        }

        @Override
        public void onVideoUnavailable(String inputId, int reason) {
            // TUNING resets the channel's current position and fires the prepared listener,
            // WEAK_SIGNAL fires the completion listener, and the other reasons only set a label.
            String reasonStr = "";
            trackSummary = "";
            // An unlisted code keeps reasonStr empty.
            switch(reason) {
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN:
                    reasonStr = "UNKNOWN";
                    break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING:
                    reasonStr = "TUNING";
                    channel.setStartTime(0L);
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                    break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL:
                    reasonStr = "WEAK_SIGNAL";
                    if (completionListener != null) {
                        completionListener.onDone();
                    }
                    break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING:
                    reasonStr = "BUFFERING";
                    break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY:
                    reasonStr = "AUDIO_ONLY";
            }
            videoAvailable = false;
            // Every reason but TUNING reaches the error listener, an unlisted code as an empty
            // string; a tuning pause is reported through the prepared listener above instead.
            if (!reasonStr.equals("TUNING") && errorListener != null)  {
                errorListener.onMessage(reasonStr);
            }

            super.onVideoUnavailable(inputId, reason);
        }
    };
    /**
     * Keeps the current channel's time-shift window up to date: the buffer start goes into the
     * channel timestamp and the playback position into its start time.
     */
    private final TvView.TimeShiftPositionCallback timeShiftCallback = new TvView.TimeShiftPositionCallback() {
        @Override
        public void onTimeShiftStartPositionChanged(String inputId, long timeMs) {

            if(channel != null) {
                channel.getTimestamp();
                channel.getEndTime();
                System.currentTimeMillis();
                // setMediaSource compares requested time-shift positions against this stored
                // buffer start.
                channel.setTimestamp(timeMs);
            }

            super.onTimeShiftStartPositionChanged(inputId, timeMs);
        }

        @Override
        public void onTimeShiftCurrentPositionChanged(String inputId, long timeMs) {

            if(channel != null) {
                // stop and a TUNING event reset this value to 0.
                channel.setStartTime(timeMs);
            }
            super.onTimeShiftCurrentPositionChanged(inputId, timeMs);
        }
    };

    @Override
    public int getDurationSeconds() {
        // The cast applies before the division, so the millisecond duration becomes an int first;
        // 90000 ms gives 90.
        return (int)channel.getDuration() / 1000;
    }


    /**
     * Returns the first child whose visibility is VISIBLE, or null when none is; the description
     * built for it is discarded.
     */
    private View findVisibleChild(ViewGroup group) {
        for(int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            // Only the first visible child is returned.
            if (child.getVisibility() == View.VISIBLE) {
                this.describeView(child);
                return  child;
            }
        }

        return  null;
    }

    /**
     * Builds "id/visibility/toString/top-height/left-width", e.g. "12/0/…/0-1080/0-1920".
     */
    private String describeView(View view) {
        StringBuilder descr = new StringBuilder();
        descr
                .append(view.getId()).append("/").append(view.getVisibility()).append("/").append(view.toString())
                .append("/").append(view.getTop()).append("-").append(view.getHeight())
                .append("/").append(view.getLeft()).append("-").append(view.getWidth());
        return  descr.toString();
    }


    /**
     * Does nothing below API 26 or before the view exists; otherwise tunes and records the input
     * id and channel URI.
     */
    private void tuneTo( String inputId,  Uri channelUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.tvView != null) {
            tvView.tune(inputId, channelUri);
            currentUrl = inputId;
            currentUri = channelUri;
        }
    }

    private void refreshLayout(ViewGroup group) {
    }

    /**
     * Callbacks are cleared before the view is removed so no further events reach this player;
     * nulling tvView turns every tvView-guarded method into a no-op. initialized stays true, so
     * play does not create a new view afterwards.
     */
    private void releaseTvView() {
        if (this.tvView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.tvView.releasePointerCapture();
                this.tvView.clearFocus();
                this.tvView.setCallback(null);
                this.tvView.setTimeShiftPositionCallback(null);
                this.rootView.removeView(this.tvView);
                this.tvView = null;
                this.inputManager.unregisterCallback(this.inputCallback);
            }

        }
    }

    /**
     * Synchronized so concurrent callers cannot create two views. The visible child is captured
     * before the TvView is added, so the TvView is never that child, and it is then raised above
     * the video.
     */
    private synchronized void initTvView() {
        if(!initialized) {
            firstVisibleChild = findVisibleChild(rootView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputManager = (TvInputManager) appContext.getSystemService(Context.TV_INPUT_SERVICE);
                inputManager.registerCallback(inputCallback, messageHandler);

                this.tvView = new TvView(appContext) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                    }

                    @Override
                    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
                        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
                    }

                    @Override
                    protected void onVisibilityChanged(View changedView, int visibility) {
                        super.onVisibilityChanged(changedView, visibility);
                    }

                    @Override
                    public void onViewAdded(View child) {
                        lastAddedView = child;
                        lastAddedView.toString();
                        super.onViewAdded(child);
                    }
                };

                this.tvView.setCallback(this.tvViewCallback);
                this.tvView.setTimeShiftPositionCallback(this.timeShiftCallback);
                this.refreshLayout(rootView);
                this.rootView.addView(tvView);
                if (this.firstVisibleChild != null) {
                    firstVisibleChild.bringToFront();
                }
            }
            initialized = true;
        }
    }

    /**
     * Layout params are built on the calling thread but applied on the UI thread, where views must
     * be changed; tvView is checked when the runnable runs, not when it is posted.
     */
    protected void applyLayout(VideoRect vlc) {
        RelativeLayout.LayoutParams params = BasePlayer.createLayoutParams(vlc);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvView != null) {
                    tvView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Clears tracks after tuning so the previous channel's tracks are not reported until
     * onTracksChanged fills them again.
     */
    public void startChannel(TvChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.tvView != null) {

            tuneTo(channel.getTvInputInfo().getId(), channel.getChannelUri());
            this.channel = channel;
            TvChannel.logProgramsForChannel(appContext, channel.getChannelId());
            trackStore.clear();
            trackLanguages.clear();
        }
    }

    @Override
    public void setMediaSource(String url, String drmScheme, String licenseUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.tvView != null) {
            String name = TvChannel.extractBaseUri(url);
            TvChannel channel = TvChannel.findByName(name);
            if(channel != null) {
                long timeShifPosition = -1;
                if(videoAvailable && this.channel != null && this.channel.getDisplayName().equals(name)) {
                    // pause() toggles, so here it resumes; the position stays -1 and the call ends
                    // in the already-playing branch.
                    if(paused) {
                        pause();
                    } else {
                        timeShifPosition = TvChannel.parseDurationMillis(url);
                        // A position before the buffer start falls back to live: with buffer start
                        // 1,000,000 and requested 900,000 the position becomes -1.
                        if(timeShifPosition > 0 && timeShifPosition < this.channel.getTimestamp()) {
                            Logger.getInstance().error(TAG, "DvbChannel play: " + name + ", switch to live, timeShifPosition:" + timeShifPosition + "< timeShifStartPosition:" + this.channel.getTimestamp() + ", diff:" + (timeShifPosition - this.channel.getTimestamp()) + ", url:" + url);
                            timeShifPosition = -1;
                        }
                    }

                }

                // Only reachable with a positive value when this.channel matched the name above,
                // so this.channel is non-null here.
                if(timeShifPosition > 0) {
                    Logger.getInstance().info(TAG, "DvbChannel play: " + name + ", timeShifPosition:" + timeShifPosition + ", timeShifStartPosition:" + this.channel.getTimestamp() + ", diff:" + (timeShifPosition - this.channel.getTimestamp()) + ", url:" + url);

                    Uri uri = TvChannel.findRecordedProgramUri(appContext);
                    tvView.timeShiftPlay(this.channel.getInputId(), uri);
                    tvView.timeShiftSeekTo(timeShifPosition);
                } else if(this.channel != null && this.channel.getDisplayName().equals(name)) {
                    Logger.getInstance().info(TAG, "DvbChannel play: already plaing: " + name + ", url:" + url);
                } else {
                    Logger.getInstance().info(TAG, "DvbChannel play: " + name + ", url:" + url);
                    startChannel(channel);
                }
            } else {
                Logger.getInstance().error(TAG, "DvbChannel not found: " + name);
            }
        }
    }

    @Override
    public String getPlayerName() {
        return "DvbPlayer";
    }

    @Override
    public String getTitle() {
        return "DvbPlayer";
    }

    @Override
    void runOnUiThread(final Runnable runnable) {
        super.runOnUiThread(runnable);
    }

    /**
     * Always returns 0; the state field is not consulted.
     */
    @Override
    public int getStateCode() {
        return 0;
    }

    /**
     * Stores one action, replacing any earlier one; play runs it on every call and never clears
     * it.
     */
    @Override
    public void postAction(Runnable action) {
        pendingAction = action;
    }

    @Override
    public void play() {
        // Because the constructor already initializes, a later play with a started channel retunes
        // that channel.
        if (this.tvView != null && this.initialized && channel != null) {
           startChannel(channel);
        }

        if (!this.initialized) {
            initTvView();
        }

        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    public void setCompletionListener(ActionCallback listener) {
        completionListener = listener;
    }

    @Override
    public int getPositionSeconds() {
        // Reports the channel duration as the position, computed the same way as
        // getDurationSeconds, and 0 when not playing.
        if(tvView != null && isPlaying()) {
            return (int)this.channel.getDuration() / 1000;
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        return videoAvailable && !paused;
    }

    @Override
    public void setDisplayArea(int x, int y, int width, int height, String zoom) {
        // The layout is derived from the player's aspect ratio, the requested area and zoom, and
        // the measured screen of the activity.
        layoutConfig = VideoRect.computeLayout(this.getAspectRatio(), x, y, width, height, zoom, ScreenSize.measure(activity));

        if (videoAvailable) {
            // pendingRefresh is written under lock only while video is shown.
            synchronized(lock) {
                pendingRefresh = true;
            }
        }

        this.applyLayout(layoutConfig);
    }

    @Override
    public void setErrorListener(StringCallback listener) {
        errorListener = listener;
    }

    @Override
    public void seekToSeconds(int seconds) {
    }

    @Override
    public String getTracksJson() {
        return trackStore.toJson();
    }

    @Override
    public int getPlayerType() {
        return 4;
    }

    /**
     * View.bringToFront moves a child to the end of its parent's list, so indices shift while
     * looping: children A, B, C become B, C, A, then B, A, C, and stay B, A, C.
     */
    @Override
    public void bringToFront() {
        int i = 0;

        while (i < this.container.getChildCount()) {
            View childAt = this.container.getChildAt(i);
            if (childAt != null) {
                childAt.bringToFront();
            }

            i++;
        }
    }

    /**
     * The container serves as both container and rootView. Channels are loaded before initTvView,
     * which creates the view right away, so initialized is true after construction.
     */
    public DvbPlayer(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
        this.lastInputId = null;
        this.pendingRefresh = false;
        this.dirty = false;
        // the layout fix is skipped only on SelneLor A312 devices
        this.needsLayoutFix = !Build.MANUFACTURER.toLowerCase().equals("selnelor") || !Build.MODEL.toLowerCase().equals("a312");
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.rootView = container;
        this.trackLanguages = new ConcurrentHashMap();
        this.trackStore = new TrackListBuilder();
        TvChannel.loadChannels(activity.getApplicationContext());
        this.initTvView();
    }

    @Override
    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.tvView != null) {

            // Only a channel with a positive end time and visible video toggles time-shift;
            // otherwise nothing happens and paused keeps its value.
            if(videoAvailable && channel.getEndTime() > 0) {
                if(!paused) {
                    tvView.timeShiftPause();
                } else {
                    tvView.timeShiftResume();
                }

                this.paused = !this.paused;
            }
        }
    }

    @Override
    public void setPlaybackListener(StartStopListener listener) {
        playbackListener = listener;
    }

    @Override
    public void playUrl(String url) {
        // A channel name inside the URL can switch channels.
        setMediaSource(url, null, null);
    }

    /**
     * reset is posted to the UI thread while the track data, position and availability flag are
     * cleared at once on the caller's thread; tvView and channel are kept so play can retune.
     */
    @Override
    public void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.tvView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvView.reset();
                }
            });

            trackStore.clear();
            trackLanguages.clear();
            if (channel != null) {
                channel.setStartTime(0L);
            }
            videoAvailable = false;

        }
    }

    /**
     * Returns the superclass value, not the currentUrl field set by tuneTo.
     */
    @Override
    public String getCurrentUrl() {
        return super.getCurrentUrl();
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * The TvView is reset only while video is shown, then always released when it exists on API 26
     * and later.
     */
    @Override
    public void reset() {
        Logger.getInstance().debug(TAG, "DvbPlayer:onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tvView != null) {
            if(this.videoAvailable) {
                this.tvView.reset();
            }
            releaseTvView();
        }
    }
}
