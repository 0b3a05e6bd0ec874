/*
 * Exposes device, settings and media-player controls to JavaScript running in a WebView through
 * @JavascriptInterface methods, and sends player events back to the page through a WebViewBridge.
 * The constructor caches the audio service, the maximum stream volume, the starting volume percent
 * and the Android ID. It hooks listeners onto the current PlayerManager player and registers
 * itself so that onPlayerCreated re-hooks them on each new player, then chooses which player ids
 * the page may pick. The fields volumeLevel and muted are shared by setVolume, mute, isMute and
 * getVolume. The static lastPlayerId and defaultPlayerId are shared by setCurrentPlayer and play
 * to decide when to create a player. Most control calls go straight to PlayerManager.getPlayer(),
 * so a player must exist before they are made.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.device.DeviceUtils;
import app.device.ScreenSize;
import app.device.SettingsStore;
import app.device.TvChannel;

import app.video.PlayerManager;

import contract.PlayerCallback;
import contract.PlayerController;
import contract.WebViewBridge;

import device.DeviceInfo;

import events.PlaybackEvent;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is interface between the Web and App.
 */
public class PlayerJsBridge implements PlayerCallback {

    /**
     * Simple class name, used as the log tag for this class's log calls.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Static and overwritten by each constructor call, so the static getAppsList always uses the
     * activity of the most recently built bridge.
     */
    private static Activity activity;
    private AudioManager audioManager;
    private ViewGroup rootView;
    private String androidId;
    private Logger logger = Logger.getInstance();
    private final Object brightnessLock = new Object();
    /**
     * Name and id pairs offered to the page; the id strings are what setCurrentPlayer matches
     * against. The constructor replaces this list according to the platform flags.
     */
    private static Pair[] availablePlayers =
            new Pair[] { new Pair<>("ExoPlayer", Integer.toString(1)),
                         new Pair<>("RcPlayer", Integer.toString(2)),
    };

    /** Maximum stream volume of the device */
    private int maxVolume;

    /** Last volume level in percent, kept locally */
    private int volumeLevel;
    /**
     * Set by mute and cleared by setVolume with a positive value; while it is true, getVolume
     * keeps the stored level instead of reading the stream.
     */
    private boolean muted;
    /**
     * Receives playback events and error text for the page.
     */
    private WebViewBridge webViewBridge;
    static int pendingCount = 0;
    /**
     * Start value of -2 differs from any position of zero or more, so the first reading in
     * getCurrentPos is logged.
     */
    static int lastPosition = -2;
    /**
     * Id of the player most recently created through setCurrentPlayer or play; it starts empty, so
     * the first setCurrentPlayer call with a listed id always creates a player.
     */
    static String lastPlayerId = "";
    /**
     * The non-DVB player id that play reverts to when it leaves the type-4 player; only
     * setCurrentPlayer changes it.
     */
    static String defaultPlayerId = Integer.toString(1);
    /**
     * Name of the layer on top, "webview", "player" or "apppause"; the bring-to-front and
     * bring-to-back methods compare it to skip repeated switches.
     */
    String frontView = "webview";

    public PlayerJsBridge(Activity activity, WebViewBridge callback, ViewGroup rootView) {
        PlayerJsBridge.activity = activity;
        webViewBridge = callback;
        // audioManager must be obtained before maxVolume and volumeLevel are read from it below.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.rootView = rootView;
        // Integer division truncates the percent. For example, stream volume 7 of a maximum of 15
        // gives 700 / 15 = 46.
        volumeLevel = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100)/maxVolume;
        androidId = Settings.Secure.getString(PlayerJsBridge.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // webViewBridge is already assigned above, so the listeners registered here have somewhere
        // to send their events.
        registerPlayerListeners();
        muted = false;

        // Register with Player to propagate Player's callback events
        PlayerManager.addListener(this);

        //auto: Exo or RC, depending on platform
        if (DeviceUtils.exoPlayerOnly) {
            // exoPlayerOnly is tested first, so it wins when both platform flags are set.
            availablePlayers = new Pair[] { new Pair<>("ExoPlayer", Integer.toString(1)) };
        }
        else if (DeviceUtils.rcPlayerOnly || DeviceUtils.isKnownSetTopBox()) {
            // A known set-top box is limited to RcPlayer even when rcPlayerOnly is false.
            availablePlayers = new Pair[] { new Pair<>("RcPlayer", Integer.toString(2)) };
        }
        else {
            // Otherwise both players are offered, with the same contents as the static
            // initializer.
            availablePlayers = new Pair[] { new Pair<>("ExoPlayer", Integer.toString(1)),
                                            new Pair<>("RcPlayer", Integer.toString(2)) };
        }
    }

    /** Set the stream volume from a 0-100 percentage */
    private void setVolumeLocal(int vol) {
        // Converts a 0-100 percentage into stream volume steps, rounding to the nearest step. For
        // example, 50 with a maximum of 15 gives round(7.5) = 8.
        logger.debug(tag, "setVolumeLocal("+vol+")");

        // Round to the nearest stream volume step
        int streamVolume = (int) Math.round((vol * maxVolume) / 100.0);

        // The clamp handles input outside 0-100. For example, 150 with a maximum of 15 gives
        // round(22.5) = 23, which is cut to 15, and -10 gives round(-1.5) = -1, which is raised to
        // 0.
        if (streamVolume > maxVolume) streamVolume = maxVolume;
        else if (streamVolume < 0) streamVolume = 0;

        // If setting the volume throws, a second attempt sets step 1. An exception from that
        // second call is not caught and reaches the caller.
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        } catch (Exception xe) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        }
    }

    /**
     * Attaches four listeners to whichever player PlayerManager holds right now. Each new player
     * needs them again, which onPlayerCreated provides.
     */
    private void registerPlayerListeners() {
        PlayerManager.getPlayer().setPreparedListener(new PlayerController.PreparedListener() {
            @Override
            public void onPrepared() {
                logger.debug(tag, "Player onPrepared()");
                // Player prepared is reported to the page as PLAYBACK_START.
                webViewBridge.dispatchEvent(PlaybackEvent.PLAYBACK_START);
            }
        });

        PlayerManager.getPlayer().setCompletionListener(new PlayerController.ActionCallback() {
            @Override
            public void onDone() {
                logger.debug(tag, "Player onCompletion()");
                webViewBridge.dispatchEvent(PlaybackEvent.PLAYBACK_FINISH);
            }
        });

        PlayerManager.getPlayer().setErrorListener(new PlayerController.StringCallback() {
            @Override
            public void onMessage(String arg) {
                logger.forceError(tag, "Player onError: " + arg);
                // Errors reuse the PLAYBACK_FINISH event name but are sent with sendEvent and
                // carry the error text as payload, unlike the plain finish dispatched on
                // completion.
                webViewBridge.sendEvent(PlaybackEvent.PLAYBACK_FINISH.getValue(), arg);
            }
        });

        PlayerManager.getPlayer().setPlaybackListener(new PlayerController.StartStopListener() {
            @Override
            public void onStart() {
                Logger.getInstance().debug(tag, PlaybackEvent.PLAYBACK_RESTORE.getValue());
                // The player's start notification is reported as PLAYBACK_RESTORE.
                webViewBridge.dispatchEvent(PlaybackEvent.PLAYBACK_RESTORE);
            }

            @Override
            public void onStop() {
                Logger.getInstance().debug(tag, PlaybackEvent.BUFFER_EMPTY.getValue());
                // The player's stop notification is reported as BUFFER_EMPTY.
                webViewBridge.dispatchEvent(PlaybackEvent.BUFFER_EMPTY);
            }
        });
    }

    /** Read the current volume level for this device */
    private int getVolumeLocal() {
        int ret;
        // Non-mobile devices return the cached volumeLevel, which is the last setVolume value or
        // the constructor's reading, not a fresh read of the stream.
        if (!DeviceUtils.getDeviceType().equals("mobile")) {
            ret = volumeLevel;
        } else {
            // For mobile, read the stream volume
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Multiplying before dividing keeps precision. For example, 4 of 15 gives 400 / 15 =
            // 26, whereas 4 / 15 * 100 would give 0.
            vol *= 100;
            vol /= maxVolume;
            ret = vol;
        }
        logger.debug(tag, "getVolumeLocal:" + ret);
        return ret;
    }

    @JavascriptInterface
    public String processMessagingHubPendingMessages() {
        // Returns the DeviceUtils result unchanged; the 0L and the page-side function name are
        // passed as they are.
        return DeviceUtils.drainPendingCommands(0L, "ToolkitJavascript.processMessagingHubPendingMessages");

    }

    @JavascriptInterface
    public void rcLoggerLog(String message) {
        // Page log messages are written at debug level under this class's tag.
        logger.debug(tag, message);
    }

    /** Reads a value from the SettingsStore */
    @JavascriptInterface
    public String getKeyValue( String key, String defValue) {
        return SettingsStore.getValue(key, defValue);
    }

    @JavascriptInterface
    public boolean getMessagingHubWebEnabled() {
        // Reads the static SettingsStore flag directly rather than a stored key.
        return SettingsStore.enabled;
    }

    /** Sets a new value into SettingsStore */
    @JavascriptInterface
    public void setKeyValue( String key, String value) {
        SettingsStore.setKeyValue( key, value);
    }

    @JavascriptInterface
    public void eventDispatcherCallback(String eventName) {
        logger.info(tag, "eventDispatcherCallback:" + eventName);
        // Only "onAppPause" has an effect. It sets activityState to -1 and frontView to
        // "apppause", which matches neither "webview" nor "player", so the next bring-to-front or
        // bring-to-back call acts.
        if(eventName.equals("onAppPause")) {
            DeviceUtils.activityState = -1;
            frontView = "apppause";
        }
    }

    @JavascriptInterface
    public int getApiVersion() {
        logger.debug(tag, "getApiVersion");
        // Fixed API version reported to the page.
        return 4;
    }

    /**
     * Read devices installed codecs
     */
    @JavascriptInterface
    public String getDeviceCodecs() {
        logger.debug(tag, "getDeviceCodecs");
        return DeviceInfo.listCodecs().toString();
    }

    @JavascriptInterface
    public String getAndroidIDD() {
        return DeviceUtils.getAndroidIdd();
    }

    @JavascriptInterface
    public String getAndroidDeviceId() {
        logger.debug(tag, "getAndroidDeviceId");
        // Read once in the constructor, not on each call.
        return androidId;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceUtils.getMacAddress();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // Same as getDeviceInfo(true).
        return getDeviceInfo(true);
    }

    @JavascriptInterface
    public String getDeviceInfo(boolean sendToPlatform) {
        logger.debug(tag, "getDeviceInfo");
        return DeviceUtils.buildDeviceJson(activity, sendToPlatform);
    }

    @JavascriptInterface
    public String getDeviceSerialNumber() {
        logger.debug(tag, "getDeviceSerialNumber");
        return DeviceInfo.getSerialNumber();
    }

    @JavascriptInterface
    public String getHostIPAddress(String host, boolean isPingCall) {
        return DeviceUtils.resolveHostAddress(host, isPingCall);
    }

    @JavascriptInterface
    public String getLaunchingActivityTag() {
        logger.debug(tag, "getLaunchingActivityTag");
        return DeviceUtils.getActivityTag();
    }

    @JavascriptInterface
    public String getLocalIpAddress(String appName) {
        logger.debug(tag, "getLocalIpAddress");
        return DeviceUtils.getIpAddress(appName);
    }

    @JavascriptInterface
    public String getMediaTracks() {
        logger.debug(tag, "getMediaTracks");
        return PlayerManager.getPlayer().getTracksJson();
    }

    @JavascriptInterface
    public String getNetworkType() {
        logger.debug(tag, "getNetworkType");
        return DeviceUtils.getNetworkName(activity);
    }

    @JavascriptInterface
    public int getScreenHeight() {
        logger.debug(tag, "getScreenHeight");
        // The screen is measured on each call, so a rotation or resize is reflected.
        ScreenSize size = ScreenSize.measure(activity);
        return size.height;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        logger.debug(tag, "getScreenWidth");
        ScreenSize size = ScreenSize.measure(activity);
        return size.width;
    }

    @JavascriptInterface
    public Boolean getSettingsInstalled() {
        logger.debug(tag, "getSettingsInstalled");
        return DeviceUtils.getSettingsAvailable();
    }

    @JavascriptInterface
    public void showToast(String arg) {
        Toast.makeText(activity, arg, Toast.LENGTH_SHORT).show();
    }

    /** Refreshes the local volume level and returns the mute flag */
    @JavascriptInterface
    public boolean isMute() {
        // On mobile this copies the live stream percent into volumeLevel when it is above zero, so
        // a later mute(0) restores it; a zero reading keeps the older level. On other devices
        // getVolumeLocal returns volumeLevel itself, so nothing changes.
        int vol = getVolumeLocal();

        // Keep the last non-zero level
        if (vol > 0) volumeLevel = vol;
        return muted;
    }

    @JavascriptInterface
    public boolean isPlaying() {
        // The short-circuit means isPlaying is only called when a player already exists; otherwise
        // the result is false.
        boolean b = PlayerManager.getOrCreatePlayer(false) != null && PlayerManager.getPlayer().isPlaying();
        logger.debug(tag, "isPlaying:" + b);
        return b;
    }

    @JavascriptInterface
    public String getAvailablePlayers() {
        // Serializes the list that the constructor chose for this platform.
        return DeviceUtils.pairsToJson(availablePlayers);
    }

    @JavascriptInterface
    public static void getAppsList(String sortOrder) {
        // Uses the static activity, so a bridge must have been constructed first. "undefined" is
        // what the page sends for a missing argument, so it is treated like null and no sortOrder
        // extra is added. Exceptions are only printed.
        try {
            Intent in = new Intent();
            in.putExtra("packageName", activity.getPackageName());
            if (sortOrder != null && !sortOrder.equals("undefined")) {
                in.putExtra("sortOrder", sortOrder);
            }
            in.setAction("bg.brasano.launcher.GET_APPS_LIST");
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), in, "bg.brasano.rc.launcher");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setBbVersion(String bbVersion) {
        // reset it always
        DeviceUtils.bbVersionBuild = 0;

        // If arg exists
        if (bbVersion != null) {
            // The full string is stored even when no build number can be parsed.
            DeviceUtils.bbVersion = bbVersion;
            String[] versions = bbVersion.split("[.]");

            // Numeric 4th part, e.g. 5.0.0.22M
            if (versions != null && versions.length == 4) {
                try {
                    // Only the letter M is removed, so "22M" becomes 22. Any other non-digit makes
                    // parseInt throw, and the build number stays at the 0 set above. Strings with
                    // other than four parts also leave it at 0.
                    DeviceUtils.bbVersionBuild = Integer.parseInt(versions[3].replace("M", ""));
                }
                catch (NumberFormatException nfe) { }
            }

            DeviceUtils.setLogBbVersion(DeviceUtils.bbVersion);
        }
        // With a null argument, only the build number is reset and the stored version string is
        // left as it was.
        logger.info(tag, "setBbVersion:" + bbVersion + ", bbVersion=" + DeviceUtils.bbVersionBuild);
    }

    @Override
    public void onPlayerCreated() {
        // The listeners were attached to the previous player instance, so a newly created player
        // needs them again.
        registerPlayerListeners();
    }

    /** Get brightness as 0-100 % */
    @JavascriptInterface
    public float getBrightness() {
        logger.debug(tag, "getBrightness");
        // The lock is shared with the UI-thread write in setBrightness.
        synchronized (brightnessLock) {
            // A window override holds 0 to 1, or -1 when none is set.
            float current = activity.getWindow().getAttributes().screenBrightness;
            logger.debug(tag, "getBrightness called and returns: ("+current+")");

            // -1 means the system brightness setting is in use
            if (current == -1) {
                // The system setting runs from 0 to 255 and is scaled to a fraction, falling back
                // to 0 when it cannot be read. For example, 128 gives 0.502, which becomes 50.2
                // below.
                current = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0f;
            }
            // A window override of 0.4 is returned as 40.
            current *= 100;
            return current;
        }
    }

    @JavascriptInterface
    public String connectionType() {
        logger.debug(tag, "connectionType");
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            // A network that exists but is not connected reports "none", the same as no network at
            // all.
            if(activeNetwork.isConnected() == false) return "none";

            int netType = activeNetwork.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    return "cellular";
                // Ethernet is reported to the page as "wifi", and WiMAX below as "cellular". Any
                // other type is reported as "unknown".
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_WIMAX:
                    return "cellular";
                default:
                    return "unknown";
            }
        }
        return "none";
    }

    @JavascriptInterface
    public int duration() {
        logger.debug(tag, "duration");
        // With no player, 0 is returned instead of a duration.
        if (PlayerManager.getPlayer() == null) return 0;
        return PlayerManager.getPlayer().getDurationSeconds();
    }

    /** Called by client on .exit(). It will stop the video and move the app to the background */
    @JavascriptInterface
    public void exit() {
        logger.debug(tag, "exit");

        // Stop video
        PlayerManager.getPlayer().stop();

        // Enable catching KeyEvents from the system
        activity.takeKeyEvents(true);

        // Move the task to the background
        activity.moveTaskToBack(true);
    }

    @JavascriptInterface
    public void mute(int mutePercent) {
        // The argument acts as a flag: any value above 0 mutes, and 0 or less unmutes. volumeLevel
        // is not changed here, so it keeps the level to restore. For example, with volumeLevel 60,
        // mute(1) sets the stream to 0 and mute(0) sets it back to 60 percent.
        logger.debug(tag, "mute");

        // Either mute or restore previous volume
        boolean isMute = mutePercent > 0;
        muted = isMute;
        if (!isMute) mutePercent = volumeLevel;
        else mutePercent = 0;

        setVolumeLocal(mutePercent);
    }

    @JavascriptInterface
    public void pause() {
        logger.debug(tag, "pause");

        PlayerManager.getPlayer().pause();
    }

    @JavascriptInterface
    public void play() {
        // Logged as "resume" because play() with no URL resumes the current player.
        logger.debug(tag, "resume");

        PlayerManager.getPlayer().play();
    }

    /** Hide player so only HTML is shown */
    @JavascriptInterface
    public void playerBringToBack() {
        logger.debug(tag, "playerBringToBack, previousFront="+frontView);
        // Does nothing when the web view is already on top; otherwise it refreshes overlays and
        // records the web view as the front layer.
        if(frontView != "webview") {
            DeviceUtils.refreshOverlays();
            frontView = "webview";
        }
    }

    /** Show player where first configured */
    @JavascriptInterface
    public void playerBringToFront() {
        logger.debug(tag, "playerBringToFront, previousFront="+frontView);
        // Does nothing when the player is already on top; otherwise it raises the player and
        // records it as the front layer.
        if(frontView != "player") {
            PlayerManager.getPlayer().bringToFront();
            frontView = "player";
        }
    }

    @JavascriptInterface
    public void setAudioTrackByIndex(int index) {
        logger.debug(tag, "setAudioTrackByIndex");
        // The index is passed to the player unchanged.
        PlayerManager.getPlayer().selectAudioTrack(index);
    }

    @JavascriptInterface
    public void setBackgroundColor(final String color) {
        logger.debug(tag, "setBackgroundColor");
        // View changes must run on the UI thread, while JavascriptInterface calls arrive on a
        // WebView background thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // parseColor accepts forms such as "#RRGGBB" or a color name. A string it
                    // rejects throws IllegalArgumentException, which is logged, and the background
                    // stays as it was.
                    int col = Color.parseColor(color);
                    rootView.setBackgroundColor(col);
                } catch (IllegalArgumentException e) {
                    logger.error(tag, e.getLocalizedMessage());
                }
            }
        });

    }

    @JavascriptInterface
    public void setBrightness(final float bright) {
        logger.debug(tag, "setBrightness called with value: ("+bright+")");

        final float brightness;
        // The page's percent becomes a window fraction, so 75 becomes 0.75. The value -1 is passed
        // through to hand control back to the system brightness.
        if(bright != -1) {
            brightness = bright / 100.0f;
        } else {
            brightness = -1;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The lock is shared with getBrightness. The attributes are fetched, changed and
                // set again because the window applies only what setAttributes receives.
                synchronized (brightnessLock) {
                    WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
                    layout.screenBrightness = brightness;
                    activity.getWindow().setAttributes(layout);
                }
            }
        });

    }

    @JavascriptInterface
    public void setCurrentPlayer(String id) {
        Logger.getInstance().debug(tag, "setCurrentPlayer " + id);

        // First check what has come from JS
        if (id == null || id.isEmpty()) return;

        for (Pair pair : availablePlayers) {
            if (!id.equals(pair.second)) continue;
            // An id equal to the player last created is skipped, so the current player is not
            // rebuilt.
            if (lastPlayerId.equals(id)) continue; // No need to re-create player

            Logger.getInstance().debug(tag, "setCurrentPlayer "+ pair.first);
            // parseInt works on every listed id because each pair's second is built from
            // Integer.toString.
            PlayerManager.createPlayer(Integer.parseInt(id));
            // Remembered so that play can return to this player after using the type-4 player.
            defaultPlayerId = id;
            lastPlayerId = id;
            return;
        }
    }

    @JavascriptInterface
    public void setCurrentPos(int seekPos) {
        logger.debug(tag, "setCurrentPos");
        try {
            // Position is in seconds. Exceptions, including one from a missing player, are logged
            // rather than passed to the page.
            PlayerManager.getPlayer().seekToSeconds(seekPos);
        } catch (Exception xe) {
            logger.error(tag, xe.getLocalizedMessage());
            xe.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setScreenOrientation(String type) {
        // Matching ignores case, and any other value leaves the orientation unchanged. Sensor
        // landscape allows either landscape direction.
        if (type.equalsIgnoreCase("landscape")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (type.equalsIgnoreCase("portrait")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JavascriptInterface
    public void setSubtitleTrackByIndex(int index) {
        logger.debug(tag, "setSubtitleTrackByIndex");
        PlayerManager.getPlayer().selectSubtitleTrack(index);
    }

    /** This function is called to change the position, size, etc */
    @JavascriptInterface
    public void setViewport(int x, int y, int w, int h, String mode) {
        // Defaults front to false, so the five-argument form always sends the player behind the
        // web view.
        setViewport(x, y, w, h, mode, false);
    }

    /** This function is called to change the position, size, etc */
    @JavascriptInterface
    public void setViewport(int x, int y, int w, int h, String mode, Boolean front) {
        if (front) {
            playerBringToFront();
        } else {
            playerBringToBack();
        }
        logger.debug(tag, "setViewport("+x+", "+y+", "+w+", "+h+", "+mode+", front="+front+")");
        // The display area is applied only when a player already exists.
        PlayerController player = PlayerManager.getOrCreatePlayer(false);
        if (player != null) { player.setDisplayArea(x, y, w, h, mode); }
    }

    /** Volume range is 0-100, received from html percentage */
    @JavascriptInterface
    public void setVolume(int vol) {
        logger.debug(tag, "setVolume("+vol+")");

        // Save last volume request
        volumeLevel = vol;

        // If volume is >0, means unmute
        if (vol > 0) muted = false;

        setVolumeLocal(vol);
    }

    @JavascriptInterface
    public int getVolume() {
        logger.debug(tag, "getVolume:" + volumeLevel);
        // On mobile while not muted, the live stream percent replaces the stored level. While
        // muted, the stored level is returned, so the page sees the level to restore rather than
        // 0.
        if (DeviceUtils.getDeviceType().equals("mobile") && !muted) {
            volumeLevel = getVolumeLocal();
        }
        return volumeLevel;
    }

    /** Size of one stream volume step in percent */
    @JavascriptInterface
    public float getVolumeStep() {
        logger.debug(tag, "getVolumeStep");
        // Size of one stream step as a percent; a maximum of 15 gives about 6.67.
        return (float) (100.0 / maxVolume);
    }

    @JavascriptInterface
    public String getCurrentUrl () {
        return PlayerManager.getPlayer().getCurrentUrl();
    }

    @JavascriptInterface
    public int getCurrentPos() {
        // Returns -1 when there is no player, when nothing is playing, or when an exception is
        // thrown.
        try {
            if (PlayerManager.getOrCreatePlayer(false) == null) {
                logger.verbose(tag, "getCurrentPos = " + -1);
                return -1;
            }
            if (!PlayerManager.getPlayer().isPlaying()) {
                logger.verbose(tag, "getCurrentPos = " + -1);
                return -1; // No video playing
            }
            int newPos = PlayerManager.getPlayer().getPositionSeconds();
            // lastPosition is static and only used so that a log line is written when the position
            // changes, not on every poll.
            if (lastPosition != newPos) {
                logger.verbose(tag, "getCurrentPos = " + newPos);
                lastPosition = newPos;
            }
            return newPos;
        } catch (Exception xe) {
            xe.printStackTrace();
        }
        return -1;
    }

    @JavascriptInterface
    public int state() {
        logger.debug(tag, "state");
        return PlayerManager.getPlayer().getStateCode();
    }

    @JavascriptInterface
    public void stop() {
        logger.debug(tag, "stop");
        PlayerManager.getPlayer().stop();
    }

    @JavascriptInterface
    public String toolkitTest() {
        // Builds a multi-line debug report. Calling isMute here also refreshes volumeLevel on
        // mobile as a side effect.
        String tvTest = "";
        tvTest += "toolkitTest:";
        tvTest += "\n frontViewName:" + frontView;
        tvTest += "\n connectionType:" + connectionType();
        tvTest += "\n RcWebViewWrapperState: \n" + DeviceUtils.getWebViewDebugInfo();
        if(PlayerManager.getOrCreatePlayer(false) != null) {
            tvTest += "\n getPlayerName:" + PlayerManager.getOrCreatePlayer(false).getPlayerName();
            tvTest += "\n isMute:" + isMute();
            tvTest += "\n isPlaying:" + isPlaying();
            tvTest += "\n duration:" + duration();
            tvTest += "\n getPlayerState: \n" + PlayerManager.getOrCreatePlayer(false).getTitle();
        }
        return tvTest;
    }

    @JavascriptInterface
    public void initDvbChannles() {
        // Channels load only when DVB is enabled and the API level is Android O (26) or higher;
        // otherwise the call does nothing.
        if (!DeviceUtils.dvbEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        TvChannel.loadChannels(activity.getApplicationContext());
    }

    @JavascriptInterface
    public void onStandByModeChange(String event) {
        // Only "enter" sends state true. "exit", "cancel", null and any other value send false,
        // and "cancel" also passes 1800 to setElapsedTime. The broadcast goes out in every case.
        boolean mode = false;
        try {
            if(event != null && !event.equals("exit")) {
                if(event.equals("enter")) {
                    mode = true;
                } else if(event.equals("cancel")) {
                    DeviceUtils.setElapsedTime(1800);
                }
            }

            Intent in = new Intent();
            in.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            in.putExtra("state", mode);
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), in, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void rebootDevice() {
        try {
            Intent in = new Intent();
            // Only broadcasts the action; any effect depends on whatever receives it.
            in.setAction("bg.brasano.updater.REBOOT_DEVICE");
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), in, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Restarts the app in a new task and kills the current process */
    @JavascriptInterface
    public void reloadApp() {
        try {
            String packageName = activity.getPackageName();
            // The flags clear the existing task and start a fresh one. startActivity runs before
            // the process is killed so the new launch is already requested. If the package has no
            // launch intent, the resulting exception is caught and printed, and the app keeps
            // running.
            Intent in = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(in);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadHome() {
        try {
            // The player is stopped before home reloads. If getOrCreatePlayer(false) returns null,
            // the exception is caught and the reload is skipped.
            PlayerManager.getOrCreatePlayer(false).stop();
            DeviceUtils.reloadHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendEventInfo(String json) {
        // Same as sendEventInfoStart.
        sendEventInfoStart(json);
    }

    @JavascriptInterface
    public void sendEventInfoEnd(String json) {
        try {
            // Invalid JSON and any exception from DeviceUtils are only printed, never reported to
            // the page.
            DeviceUtils.removeRecommendation(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendEventInfoStart(String json) {
        try {
            // Parse errors and DeviceUtils exceptions are printed only.
            DeviceUtils.addRecommendation(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Plays MRL, from html. If param is empty, previous is reused. */
    @JavascriptInterface
    public void play(String trackUrl) {
        // Plays with no subtitle URL and no header.
        play(trackUrl, null, null);
    }

    @JavascriptInterface
    public void play(String trackUrl, String trackSubtitleUrl, String header) {
        try {
            // Handle "get" (no args) call
            if (trackUrl == null || trackUrl.equals("undefined") || trackUrl.length() == 0) {
                // If no MRL is present, play what exists
                PlayerManager.getPlayer().play();
                return;
            }

            String channelName = null;
            // The DVB path applies only when DVB is enabled and the URL starts with "dvb:". An
            // unknown channel is only logged, but channelName stays set, so the URL still goes to
            // playUrl on the current player below.
            if (DeviceUtils.dvbEnabled && trackUrl.startsWith("dvb:")) {
                channelName = TvChannel.extractBaseUri(trackUrl);
                if (TvChannel.findByName(channelName) == null) {
                    Logger.getInstance().error(tag, "DvbChannel not found: " + channelName);
                }
                else if (PlayerManager.getPlayer().getPlayerType() != 4) {
                    Logger.getInstance().debug(tag, "setCurrentPlayer DvbPlayer");
                    PlayerManager.createPlayer(4);
                    lastPlayerId = Integer.toString(4);
                }
            }
            else if (PlayerManager.getPlayer().getPlayerType() == 4) {
                // switching away from DVB, revert to previous player
                Logger.getInstance().debug(tag, "setCurrentPlayer " + defaultPlayerId);
                // A non-DVB URL while the type-4 player is active rebuilds the player from
                // defaultPlayerId.
                PlayerManager.createPlayer(Integer.parseInt(defaultPlayerId));
                lastPlayerId = defaultPlayerId;
            }

            if (DeviceUtils.dvbEnabled && trackUrl.startsWith("dvb:") && channelName != null) {
                // DVB URLs go straight to playUrl, without a stop, DRM setup or a new media
                // source.
                logger.debug(tag, String.format("Play(%s) - %s", trackUrl, PlayerManager.getPlayer().getPlayerName()));
                PlayerManager.getPlayer().playUrl(trackUrl);
            }
            else {
                // Other URLs stop the current player first.
                PlayerManager.getPlayer().stop();

                String packageName = DeviceUtils.getPackageName(DeviceUtils.getAppContext());
                // Packages containing ".eta." choose by scheme and create a new player each call:
                // "udp:" URLs get player 2 and all others player 1. Known set-top boxes outside
                // ".skat." packages always get player 2. Otherwise the current player is kept.
                if(packageName.contains(".eta.")) {
                    if(!trackUrl.startsWith("udp:")) {
                        PlayerManager.createPlayer(1);
                    } else {
                        PlayerManager.createPlayer(2);
                    }
                } else {
                    if(DeviceUtils.isKnownSetTopBox() && !packageName.contains(".skat.")) {
                        PlayerManager.createPlayer(2);
                    }
                }

                logger.debug(tag, String.format("Play(%s) - %s", trackUrl, PlayerManager.getPlayer().getPlayerName()));
                // setDrm is called before setMediaSource with the same second and third arguments.
                PlayerManager.setDrm(trackSubtitleUrl, header);
                PlayerManager.getPlayer().setMediaSource(trackUrl, trackSubtitleUrl, header);
            }
        }
        catch(Exception e) {
            // Exceptions are reported to the page through sendError and logged. The message may be
            // null.
            String msg = e.getLocalizedMessage();
            webViewBridge.sendError(msg);
            Logger.getInstance().error(tag, msg);
        }
    }
}
