/*
 * Hosts a full-screen web portal in a WebView on a TV device and links it to a native video player
 * and the remote control. onCreate wires the parts in order: URL setup, device reporting, the
 * WebViewWrapper, a JsEventDispatcher that carries key and lifecycle events into the page, player
 * choice through configurePlayerMode before PlayerManager creates the player, the rcPlayer
 * JavaScript bridge, the command receiver and the CoreSession engine. Remote keys reach the page
 * through dispatchKeyEvent (resource-defined remaps first, then fixed codes) and onKeyDown.
 * Lifecycle callbacks stop and restart the player, register and remove the network receiver and
 * switch standby mode. The static wasPaused and lastStopTime let onStart choose between resuming
 * playback and reloading the portal.
 */
package bg.brasano.rc.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import bg.brasano.rimex.tv.R;

import session.CoreSession;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.commandsReceiver;

import device.DeviceInfo;

import contract.WebViewBridge;
import contract.PlayerController;

import events.AppLifecycleEvent;
import events.RemoteKey;

import logging.Logger;

import java.util.ArrayList;

import app.video.PlayerManager;

import app.device.TvChannel;
import app.device.DeviceUtils;

import app.webbridge.WebViewWrapper;
import app.webbridge.PlayerJsBridge;
import app.webbridge.JsEventDispatcher;

public class MainActivity extends Activity {
    private final static String logTag = "MainActivity";
    /**
     * Not final: onCreate may rewrite its scheme. portalUrl and logUrl are built from it when the
     * class loads, so a later change to baseUrl alone does not reach them.
     */
    private static String baseUrl = "https://provision.tv.example";

    /**
     * Holds this placeholder text until onCreate replaces it with the client_name resource. The
     * https rewrite and the device report both read that value.
     */
    private static String clientName = "@string/client_name";
    public static String portalUrl = baseUrl + "/bb/prod";
    private static String logUrl = baseUrl + "/bb/android/log.aspx";
    /**
     * Final, so the https rewrite in onCreate never touches it. It is handed to the wrapper as the
     * error URL.
     */
    private static final String logoutUrl = baseUrl + "/bb/logout";
    /**
     * Static, so it is shared by every instance of the activity and is replaced on each
     * startEngine call.
     */
    private static CoreSession engine;
    private Activity activity;
    private JsEventDispatcher keyHandler;
    private WebViewWrapper webController;
    private Handler  handler;
    private boolean created;
    private boolean resumeFlag;
    /**
     * Set by the page-finished action and cleared in onPause. The resume path in onStart drains
     * queued commands only while it is true.
     */
    private boolean pageLoaded = false;
    /**
     * Static, so a recreated activity still sees a pause left by the previous instance. onPause
     * sets it, and onStart clears it after choosing between resume and reload.
     */
    private static boolean wasPaused = false;
    /**
     * Written in onStop and compared against the clock in onStart. It starts at 0 when the process
     * begins.
     */
    private static long lastStopTime = 0;
    private NetworkChangeReceiver networkReceiver;
    private commandsReceiver commandReceiver;
    /**
     * The engine and the tick callback are replaced on every call, so they reach the newest page.
     */
    public static void startEngine(Activity activity, WebViewBridge webViewBridge) {
        engine = new CoreSession(activity.getApplicationContext(), webViewBridge);
        DeviceUtils.setTimeCallback(new Runnable() {
            @Override
            public void run() {
                long elapsed = DeviceUtils.getElapsedTime();
                engine.updateElapsedTime(elapsed);
            }
        });
    }
    /**
     * Counts down the shared DeviceUtils.countdown from 10, one step every intervalMillis.
     * With 500 ms the callback runs on the 11th tick, about 5.5 s later. Any other writer of that
     * field changes the wait.
     */
    private void runAfterCountdown(int intervalMillis, final Runnable callback) {
        DeviceUtils.countdown = 10;
        // The task reposts itself through the handler field, so whichever Handler is stored there
        // when a step runs takes the next step.
        handler = new Handler();

        Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    int remaining = DeviceUtils.countdown;
                    if (remaining < 1) {
                        callback.run();
                    } else {
                        DeviceUtils.countdown = remaining - 1;
                        handler.postDelayed(this, intervalMillis);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        handler.postDelayed(handlerTask, intervalMillis);
    }


    /**
     * Runs from the 500 ms delayed post in onDestroy, so the log line comes after the teardown
     * steps there.
     */
    private void onDelayedDestroy() {
        logDestroy();
    }
    private void logDestroy(){
        Logger.getInstance().info(logTag, "onDestroy");
    }
    /**
     * The web wrapper is always stopped. The process is killed only when isSpecialDevice returns
     * true.
     */
    private void shutdown() {
        webController.onStop();
        if (isSpecialDevice()) {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
    /**
     * Returns the player type for PlayerManager.createPlayer: 2 for a known set-top box with
     * rcPlayerOnly on, otherwise 1. The DeviceUtils flags set here are part of the result and must
     * be set before the player is created.
     */
    private int configurePlayerMode() {
        // The three flags are static, so they are reset first. Without this, a recreated activity
        // would keep the values from the previous call.
        DeviceUtils.exoPlayerOnly = false;
        DeviceUtils.rcPlayerOnly = false;
        DeviceUtils.dvbEnabled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            DeviceUtils.dvbEnabled = false;
        if (DeviceUtils.dvbEnabled)
            TvChannel.loadChannels(getApplicationContext());
        // Branch order decides the result. When isAmlogicBox is true and the portal URL matches
        // the operator host, the result is exoPlayerOnly with type 1. Otherwise a known set-top
        // box gives rcPlayerOnly with type 2. Any other device gives type 1.
        if (DeviceUtils.isAmlogicBox() && portalUrl.contains(".operator.example")) {
                DeviceUtils.exoPlayerOnly = true;
                DeviceUtils.rcPlayerOnly = false;
                return 1;
            }
            else {
                if (DeviceUtils.isKnownSetTopBox())
                {
                    DeviceUtils.exoPlayerOnly = false;
                    DeviceUtils.rcPlayerOnly = true;
                    return 2;
                }
                else {
                    // Devices that failed the portal check: exoPlayerOnly is false when
                    // isAmlogicBox is true, and true for every other device.
                    if (DeviceUtils.isAmlogicBox())
                        DeviceUtils.exoPlayerOnly = false;
                        else
                        DeviceUtils.exoPlayerOnly = true;
                }
                DeviceUtils.rcPlayerOnly = false;
                return 1;
            }
        }
    // The device checks have no effect; no device is treated as special.
    private boolean isSpecialDevice() {
        String manufacturer = Build.MANUFACTURER;
        if ((!manufacturer.toLowerCase().equals("sony") || Build.MODEL.contains("2015")) && manufacturer.toLowerCase().equals("selnelor")) {
            Build.MODEL.contains("A350");
        }
        return false;

    }
    @Override
    public void onBackPressed() {
        // handleBackPress decides from the wrapper's own state whether this press may leave the
        // app. When it returns false, the press stays inside the app and the prompt text has been
        // passed to the wrapper.
        boolean allowExit = webController.handleBackPress("Натиснете Back отново.");
        if (allowExit) {
            super.onBackPressed();
        }
    }

    protected String getLogTag() {
        return logTag;
    }

    /**
     * Static and filled once per process by the first dispatchKeyEvent. Later calls, even from a
     * new activity instance, reuse it.
     */
    public static ArrayList<KeyRemap> keyRemaps;

    public void loadKeyRemaps() {
        if (keyRemaps == null) {
            keyRemaps = new ArrayList<>();
            // The name joins manufacturer and model, with hyphens changed to underscores. For
            // example, manufacturer ABC and model X-1 give KeyRemap_ABC_X_1. A name with other
            // characters that resource names reject finds no array.
            String arrayName = "KeyRemap_" + Build.MANUFACTURER + "_" + DeviceInfo.getModel();
            arrayName = arrayName.replace("-","_");
            int resourceId = getResources().getIdentifier(arrayName, "array", getPackageName());
            // getIdentifier returns 0 when no such array exists. The list then stays empty but
            // non-null, so the lookup is not retried.
            if (resourceId > 0) {
                String[] keyRemapStrings = getResources().getStringArray(resourceId);
                for (String keyRemapString : keyRemapStrings) {
                    // Each entry is keyCode,scanCode,name; for example, 23,96,NAME gives keyCode
                    // 23 and scanCode 96. Entries with another field count are skipped, and names
                    // that RemoteKey.fromName does not know are dropped. A non-numeric code throws
                    // out of dispatchKeyEvent and leaves the list partly filled.
                    String[] parts = keyRemapString.split(",");
                    if (parts.length == 3) {
                        KeyRemap keyRemap = new KeyRemap();
                        keyRemap.keyCode = Integer.parseInt(parts[0]);
                        keyRemap.scanCode = Integer.parseInt(parts[1]);
                        keyRemap.keyName = parts[2];
                        keyRemap.action = RemoteKey.fromName(keyRemap.keyName);
                        if (keyRemap.action != null) {
                            keyRemaps.add(keyRemap);
                        }
                    }
                }
            }
        }
    }
    private static class KeyRemap {
        public Integer keyCode;
        public Integer scanCode;
        public String keyName;
        public RemoteKey action;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        loadKeyRemaps();
        // Only key-down is intercepted. Key-up events, and any key-down not consumed here, go to
        // super, which in turn calls onKeyDown for the unhandled downs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            int keyCode = event.getKeyCode();
            int scanCode = event.getScanCode();
            // Remaps are checked first, so a resource entry overrides the fixed mappings below.
            for (KeyRemap keyRemap : keyRemaps) {
                // The boxed fields are unboxed against the ints, so the values compare by number.
                // Both the key code and the scan code must match.
                if (keyRemap.keyCode == keyCode && keyRemap.scanCode == scanCode) {
                    keyHandler.dispatchPlayerEvent(keyRemap.action);
                    return true;
                }
            }
            // Keys reported as KEYCODE_UNKNOWN are told apart only by their pair of scan code and
            // input source.
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                if (event.getScanCode() == 388 && event.getSource() == 769) {
                    keyHandler.dispatchPlayerEvent(RemoteKey.MOUSE_NEXBOX);
                    return true;
                }
                if (event.getScanCode() == 70 && event.getSource() == 769) {
                    keyHandler.dispatchPlayerEvent(RemoteKey.BROWSER_NEXBOX);
                    return true;
                }
            } else {
                // Keys consumed here never reach onKeyDown. MEDIA_PLAY_PAUSE, MEDIA_RECORD and 394
                // are also listed there, but this switch handles them first.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.MEDIA_PLAY_PAUSE);
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_RECORD: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.MEDIA_RECORD);
                        return true;
                    }
                    case KeyEvent.KEYCODE_INFO: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.INFO_KEY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_CAPTIONS: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.SUBTITLES_KEY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_TV_TELETEXT: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.MENU_KEY);
                        return true;
                    }
                    case 394: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.LIKE_NEXBOX);
                        return true;
                    }
                    // Sony
                    case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.AUDIO_SONY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_PROG_RED: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.RED_SONY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_PROG_BLUE: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.BLUE_SONY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_PROG_GREEN: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.GREN_SONY);
                        return true;
                    }
                    case KeyEvent.KEYCODE_PROG_YELLOW: {
                        keyHandler.dispatchPlayerEvent(RemoteKey.YELLOW_SONY);
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webview);
        int sdk = Build.VERSION.SDK_INT;
        webView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout splashLayout = findViewById(R.id.loadingView);
        splashLayout.setVisibility(View.VISIBLE);

        ViewGroup mContentView = findViewById(R.id.background);

        if (savedInstanceState != null && webController != null) {
            return;
        }
        clientName = getString(R.string.client_name);
        // On Android 9 and later, the three URLs move from http to https unless baseUrl is a
        // 192.168.1 address or the client name is IV. portalUrl is public and static, so the
        // rewritten value persists for the process.
        if (sdk >= Build.VERSION_CODES.P && !baseUrl.contains("192.168.1") && !clientName.equals("IV")) {
            baseUrl = baseUrl.replace("http://", "https://");
            portalUrl = portalUrl.replace("http://", "https://");
            logUrl = logUrl.replace("http://", "https://");
        }
        activity = this;
        DeviceUtils.setActivity(this);
        DeviceUtils.reportDeviceEvent(this, logUrl, clientName + ".stb");

        DeviceUtils.setLogTag(baseUrl);
        Logger.getInstance().prefix = logUrl;
        Logger.getInstance().debug(getLogTag(), "onCreate = " + Boolean.toString(savedInstanceState != null));
        DeviceUtils.configure(getLogTag(), getClass(), getPackageName(), getString(R.string.app_name));
        DeviceUtils.getOrInitGuid(this, portalUrl);
        resumeFlag = false;
        created = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On known set-top boxes the content view is made one pixel smaller than the display in
        // each direction. For example, 1920x1080 becomes 1919x1079.
        if (DeviceUtils.isKnownSetTopBox())
        {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            layoutParams.width = mDisplayMetrics.widthPixels - 1;
            layoutParams.height = mDisplayMetrics.heightPixels - 1;
            //Set the width and height
        }
        this.webController = new WebViewWrapper(webView, getWindow(), portalUrl, this, splashLayout, "stb");

        webController.init(
                findViewById(R.id.target_view),
                findViewById(R.id.main_content));

        webController.setScrollbarVisible(false);
        webController.setErrorUrl(logoutUrl);
        // Runs once the page finishes loading. It depends on commandReceiver, which is assigned
        // further down in this method, being set before the callback fires.
        webController.setPendingAction(new Runnable() {
            @Override
            public void run() {
                pageLoaded = true;
                commandReceiver.connectMessagingHub("mRcWebViewWrapper.setOnPageFinishedRunnable");
            }
        });

        keyHandler = new JsEventDispatcher(webView);

        // Must run before createPlayer: it sets the DeviceUtils player flags and returns the type
        // that createPlayer receives.
        int playerType = configurePlayerMode();
        PlayerManager.reset();
        PlayerManager.initialize(this, mContentView, keyHandler);
        PlayerManager.createPlayer(playerType);

        PlayerJsBridge playerJsBridge = new PlayerJsBridge(this, keyHandler, mContentView);
        webController.setCallback(keyHandler);
        DeviceUtils.setWebViewWrapper(this.webController);

        // The page reaches the native player under the JavaScript name rcPlayer. Under WebView
        // rules, the object is visible to pages loaded after this call.
        webView.addJavascriptInterface(playerJsBridge, "rcPlayer");
        webView.requestFocus();
        // Remote debugging of web contents is on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        commandReceiver = DeviceUtils.registerCommandReceiver(this, keyHandler);

        startEngine(this, keyHandler);

        networkReceiver = new NetworkChangeReceiver(keyHandler);
        // The player receives network-type changes only if its class implements
        // NetworkTypeListener. The receiver itself is registered in onResume.
        if (PlayerManager.getPlayer() instanceof NetworkChangeReceiver.NetworkTypeListener)
            networkReceiver.setNetworkTypeListener((NetworkChangeReceiver.NetworkTypeListener) PlayerManager.getPlayer());
        // Raises the priority of the calling thread, the UI thread here, to the urgent-display
        // level.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyHandler != null) {
            // The page hears about the destroy before the media session is released.
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_DESTROY);
        }

        DeviceUtils.releaseMediaSession();
        handler = new Handler();
        // Replaces the handler field with a new Handler and defers the destroy log by 500 ms.
        handler.postDelayed(() -> onDelayedDestroy(), 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached for key-downs that dispatchKeyEvent did not consume. BACK is consumed here and
        // sent to the page as BACK_KEY instead of going to super. FAST_FORWARD and REWIND map to
        // next and previous track.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            RemoteKey remoteKey = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_RECORD: {
                    remoteKey = RemoteKey.MEDIA_RECORD;
                }
                break;
                case KeyEvent.KEYCODE_BACK: {
                    remoteKey = RemoteKey.BACK_KEY;
                }
                break;
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    remoteKey = RemoteKey.VOLUME_UP;
                }
                break;
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    remoteKey = RemoteKey.VOLUME_DOWN;
                }
                break;
                case KeyEvent.KEYCODE_VOLUME_MUTE: {
                    remoteKey = RemoteKey.VOLUME_MUTE;
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    remoteKey = RemoteKey.MEDIA_PLAY_PAUSE;
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    remoteKey = RemoteKey.MEDIA_STOP;
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    remoteKey = RemoteKey.MEDIA_PREVIOUS;
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    remoteKey = RemoteKey.MEDIA_NEXT_TRACK;
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    remoteKey = RemoteKey.MEDIA_PREV_TRACK;
                }
                break;
                case KeyEvent.KEYCODE_MENU: {
                    remoteKey = RemoteKey.MENU_KEY;
                }
                break;
                case 394: {
                    remoteKey = RemoteKey.LIKE_NEXBOX;
                }
                break;
            }

            if (remoteKey != null) {
                keyHandler.dispatchPlayerEvent(remoteKey);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume: the receiver is added on each resume and
        // removed on each pause.
        unregisterReceiver(networkReceiver);
        wasPaused = true;
        // Cleared so that the resume path in onStart waits for a fresh page-finished signal before
        // draining commands.
        pageLoaded = false;
        DeviceUtils.sendStandByMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        DeviceUtils.setupMediaSession(this, keyHandler);
        DeviceUtils.sendStandByMode(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        webController.onStart();
        Intent intent = getIntent();
        // A command carried by the launching intent is queued. Removing the message extra stops
        // the same intent from queuing it again on a later start.
        commandsReceiver.CommandMessage command = commandReceiver.parseCommand(intent);
        if (command != null) {
            intent.removeExtra("message");
            commandReceiver.enqueueCommand(command);
        }

        // This is the time since the last stop, compared with zero. With lastStopTime still at 0,
        // or a stop in an earlier millisecond, the difference is positive and the result is true.
        // It is false only when the start falls in the same millisecond as the stop, or the clock
        // moved back.
        boolean shouldReload = System.currentTimeMillis() - lastStopTime > 0L;
        if (resumeFlag && keyHandler != null) {
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
        } else {
            // Resume path: the player plays again. When the task posted to the player runs,
            // pending commands are drained only if the page has finished loading again.
            if (wasPaused && !shouldReload) {
                PlayerManager.postToPlayer(new Runnable() {
                    @Override
                    public void run() {
                        if (pageLoaded) {
                            commandReceiver.drainPendingCommands(500L, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                        }
                    }
                });

                PlayerManager.getPlayer().play();
                if (keyHandler != null) {
                    keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
                }
            }

            // Reload path: playback is stopped and the portal is reloaded rather than resumed.
            if (wasPaused && shouldReload) {
                PlayerManager.getPlayer().stop();
                Logger.getInstance().forceInfo(logTag, "apk reloadPortal -> onStart HasPaused & shouldReload");
                webController.reloadPortal();
            }
        }

        // Cleared last, so both branches above see the pause.
        wasPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getInstance().info(logTag,"onStop");
        // The returned player may be null, which is checked below. A failure in stop is printed
        // and does not block the rest of onStop.
        PlayerController player = PlayerManager.getOrCreatePlayer(false);
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The condition holds whenever keyHandler is non-null, whatever resumeFlag is.
        if ((resumeFlag && keyHandler != null) || keyHandler != null) {
            keyHandler.dispatchEvent(AppLifecycleEvent.ON_APP_PAUSE);
        }

        // Recorded here so that the next onStart can choose between resuming and reloading.
        lastStopTime = System.currentTimeMillis();
        if (isSpecialDevice()) {

            // Above portal build 2850, shutdown waits out the countdown instead of running at once.
            if (DeviceUtils.bbVersionBuild > 2850) {
                runAfterCountdown(500, new Runnable() {
                    @Override
                    public void run() {
                        shutdown();
                    }
                });
            } else {
                shutdown();
            }
        } else {
            // Each branch reaches shutdown, either at once or after the countdown.
            shutdown();
        }
    }
}
