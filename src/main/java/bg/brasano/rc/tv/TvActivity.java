/*
 * Runs an Android TV screen that shows a web portal in a WebView and drives a native video player
 * next to it. onCreate builds the WebViewWrapper, picks a player mode from device checks, creates
 * the player through PlayerManager, exposes a bridge to page scripts and wires the command,
 * session and network receivers to one shared JsEventDispatcher. Remote-control keys become
 * RemoteKey values in dispatchKeyEvent and onKeyDown and go to that dispatcher. The lifecycle
 * callbacks share the static paused and lastStopTime fields: onStop stops the player and records
 * the time, and onStart reads both to choose between resuming playback and reloading the portal.
 */
package bg.brasano.rc.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import contract.PlayerController;
import contract.WebViewBridge;

import device.DeviceInfo;

import events.AppLifecycleEvent;
import events.RemoteKey;

import app.device.DeviceUtils;
import app.device.TvChannel;
import app.video.PlayerManager;
import app.webbridge.JsEventDispatcher;
import app.webbridge.PlayerJsBridge;
import app.webbridge.WebViewWrapper;

import logging.Logger;

import java.util.ArrayList;

// The Main Activity

public class TvActivity extends Activity {

    /**
     * prodUrl and logUrl are built from this value once, when the class loads. Later changes to
     * provisionHost do not reach them, so onCreate rewrites each string separately.
     */
    private static String provisionHost = "https://provision.tv.example";

	/**
	 * The literal is not resolved as a resource. onCreate replaces it with the real string
	 * resource before anything reads it.
	 */
	private static String clientName = "@string/client_name";

	/**
	 * The page the WebViewWrapper loads. It is also passed to the GUID setup and checked by
	 * resolveStartMode.
	 */
	public static String prodUrl = provisionHost + "/bb/prod";

	private static String logUrl = provisionHost + "/bb/android/log.aspx";
	/**
	 * Being final, it is left out of the https rewrite in onCreate. It is handed to the wrapper as
	 * the error URL.
	 */
	private static final String logoutUrl = provisionHost + "/bb/logout";

	private static final String     logTag = "TvActivity";

	// Playback controllers
	private WebViewWrapper 	 webPlayer;
	/**
	 * Set by the page-finished action, cleared in onPause and checked in onStart before pending
	 * commands are drained.
	 */
	private boolean pageFinished = false;
	/**
	 * Static, so it outlives any single activity instance. initSessionService replaces it.
	 */
	private static CoreSession coreSession;

	/**
	 * The session and the time callback are replaced on every call, so they reach the newest page.
	 */
	public static void initSessionService(Activity ctx, WebViewBridge bridge){
		coreSession = new CoreSession(ctx.getApplicationContext(), bridge);

		// The callback forwards DeviceUtils' elapsed time to the session created above.
		DeviceUtils.setTimeCallback(new Runnable() {
			@Override
			public void run() {
				long elapsed = DeviceUtils.getElapsedTime();
				coreSession.updateElapsedTime(elapsed);
			}
		});
	}

	// Helpers
    private NetworkChangeReceiver  networkReceiver;
    /**
     * Assigned in onCreate from registerCommandReceiver. The page-finished action and onStart both
     * use it.
     */
    private commandsReceiver   commands;
	private Activity               activity;
	private JsEventDispatcher 	   inputHandler;
	private boolean                resumeFlag;
	private boolean				   ready;

	/**
	 * Shared by runAfterDelay and onDestroy, and each of them overwrites it.
	 */
	private Handler                handler;

	/**
	 * This uses the shared DeviceUtils.countdown. It is set to 10, so the action runs
	 * after 11 ticks, about 5.5 s with a 500 ms delay. The Handler field is replaced on every
	 * call.
	 */
	private void runAfterDelay(final int delayMillis, final Runnable action) {
		DeviceUtils.countdown =  10;
		// A Handler built with no arguments binds to the calling thread's Looper, which is the
		// main thread when called from lifecycle callbacks.
		handler = new Handler();

		// this inside run() is the anonymous Runnable, so the same instance reposts itself until
		// the countdown reaches zero. If an exception is thrown, it is printed and the loop ends,
		// because nothing reposts.
		final Runnable r = new Runnable() {
			public void run() {
				try {
					if (DeviceUtils.countdown < 1){
						action.run();
					}else{
						DeviceUtils.countdown--;
						handler.postDelayed(this, delayMillis);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		};

		handler.postDelayed(r, delayMillis);
	}

	private void logDestroy(){
		Logger.getInstance().info(logTag, "onDestroy");
	}
	
	/**
	 * Stops the web player in every case. The process is killed only when isSpecialDevice returns
	 * true.
	 */
	private void exitApp()
	{
		webPlayer.onStop();
        if (isSpecialDevice()){
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	protected String getLogTag() {
		return logTag;
	}

	private static boolean     paused = false;
	private static long		  lastStopTime = 0;

    /**
     * Returns 2 when the device is a known set-top box (RcPlayer only) and 1 otherwise. As a side
     * effect it resets and then sets exoPlayerOnly and rcPlayerOnly for later use.
     */
    private int resolveStartMode() {
		// 1 is the default mode. Only the rcPlayerOnly case below changes it.
		int mode = 1;
		// Both flags are reset first so values from an earlier call cannot carry over into this
		// run.
		DeviceUtils.exoPlayerOnly = false;
		DeviceUtils.rcPlayerOnly = false;

		// dvbEnabled is forced off here, so the channel loading below does not run as written.
		DeviceUtils.dvbEnabled = false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			DeviceUtils.dvbEnabled = false;
		}

		if (DeviceUtils.dvbEnabled){
			TvChannel.loadChannels(getApplicationContext());
		}

		// An Amlogic box gets ExoPlayer only when the production URL points at the .isp.example host.
		// Other known set-top boxes get RcPlayer only, other Amlogic boxes both players, and all
		// remaining devices ExoPlayer only.
		if (DeviceUtils.isAmlogicBox() && prodUrl.contains(".isp.example")){
			DeviceUtils.exoPlayerOnly = true;
		}else{
			if (DeviceUtils.isKnownSetTopBox()) {
				DeviceUtils.exoPlayerOnly = false;
				DeviceUtils.rcPlayerOnly = true;
			} else {
				if (DeviceUtils.isAmlogicBox()){
					DeviceUtils.exoPlayerOnly = false;
				}else{
					DeviceUtils.exoPlayerOnly = true;
				}
			}
		}

		// Worked example: a known set-top box whose prodUrl lacks .isp.example sets rcPlayerOnly
		// and returns 2. An Amlogic box with .isp.example in prodUrl gets exoPlayerOnly and
		// returns 1, even if it is also a known set-top box, because that test comes first.
		if (DeviceUtils.rcPlayerOnly) {
			return 2;
		}

		return mode;
	}

	private boolean isSpecialDevice(){
		String manufacturer = Build.MANUFACTURER;

		if (manufacturer.toLowerCase().equals("sony") && !Build.MODEL.contains("2015") )
		{
		}else{
			if (manufacturer.toLowerCase().equals("selnelor"))
			{
				if (Build.MODEL.contains("A350")){
				    return false;
                }
				return false;
			}
		}

		return false;
	}

    @Override
	public void onBackPressed()
	{
        String text = "Натиснете Back отново.";
        // The text is handed to the wrapper. The default back handling, which finishes the
        // activity, runs only when the wrapper returns true.
        if (this.webPlayer.handleBackPress(text)){
            super.onBackPressed();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		WebView webView = findViewById(R.id.webview);
		ViewGroup main = null;

		// 0 is a fully transparent ARGB colour, so whatever lies behind the WebView in the layout
		// shows through.
		webView.setBackgroundColor(0);

		RelativeLayout loadingMask = findViewById(R.id.loadingView);

		// Shown at start and passed to the WebViewWrapper below.
		loadingMask.setVisibility(View.VISIBLE);
		main =  findViewById(R.id.background);

		// webPlayer is an instance field, so it is null on every new activity. This block
		// therefore runs on each creation, including recreation with saved state.
		if (savedInstanceState == null || webPlayer == null) {
            clientName = getString(R.string.client_name);

            if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                if (!provisionHost.contains("192.168.1")) {
                    if (!clientName.equals("IV")){      // IV забрани https
                        provisionHost = provisionHost.replace("http://", "https://");
                        prodUrl = prodUrl.replace("http://", "https://");
                        logUrl = logUrl.replace("http://", "https://");
                    }
                }
            }
            activity = this;
            DeviceUtils.setActivity(this);

            DeviceUtils.reportDeviceEvent(this, logUrl, clientName + ".stb");
            DeviceUtils.setLogTag(provisionHost);

            // The prefix is set after the rewrite, so the logger uses the final logUrl.
            Logger.getInstance().prefix = logUrl;
            Logger.getInstance().debug(getLogTag(), "onCreate = " + (savedInstanceState != null));
            DeviceUtils.configure(getLogTag(), getClass(), getPackageName(), getString(R.string.app_name));
            DeviceUtils.getOrInitGuid(activity, prodUrl);

            resumeFlag = false;
            ready     = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // On known set-top boxes the background is sized one pixel smaller than the display in
            // each direction; for example, a 1920x1080 display gives 1919x1079.
            if (DeviceUtils.isKnownSetTopBox()) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                ViewGroup.LayoutParams mParams = main.getLayoutParams();
                mParams.width = metrics.widthPixels - 1;
                mParams.height = metrics.heightPixels - 1;
            }

            webPlayer = new WebViewWrapper(webView, getWindow(), prodUrl, this, loadingMask, "stb");
            webPlayer.init(findViewById(R.id.target_view), findViewById(R.id.main_content));
            webPlayer.setScrollbarVisible(false);
            webPlayer.setErrorUrl(logoutUrl);
            // The action marks the page as finished and connects the messaging hub. It reads
            // commands, which is assigned further down this method, so it must not run before that
            // assignment.
            webPlayer.setPendingAction(new Runnable() {
                public void run() {
                    pageFinished = true;
                    commands.connectMessagingHub("mRcWebViewWrapper.setOnPageFinishedRunnable");
                }
            });

            // This dispatcher is the shared hub: the player, the JS bridge, the web wrapper, the
            // command receiver, the session and the network receiver all receive it.
            inputHandler = new JsEventDispatcher(webView);
            int mode = resolveStartMode();

			// PlayerManager holds static state. It is reset, then bound to this activity's views,
			// before the player for the resolved mode is created.
			PlayerManager.reset();
            PlayerManager.initialize(this, main, inputHandler);
			PlayerManager.createPlayer(mode);

			PlayerJsBridge jsBridge =  new PlayerJsBridge(this, inputHandler, main);
            webPlayer.setCallback(inputHandler);
            DeviceUtils.setWebViewWrapper(webPlayer);

            // Page JavaScript reaches the bridge as the global object rcPlayer.
            webView.addJavascriptInterface(jsBridge, "rcPlayer");
            webView.requestFocus();

            // Remote WebView debugging is enabled only when the app is built as debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            this.commands = DeviceUtils.registerCommandReceiver(this, inputHandler);
            initSessionService(this, inputHandler);

            this.networkReceiver  = new NetworkChangeReceiver(inputHandler);
            // The player hears network-type changes only if it implements the listener interface.
            if (PlayerManager.getPlayer() instanceof NetworkChangeReceiver.NetworkTypeListener)
                this.networkReceiver.setNetworkTypeListener((NetworkChangeReceiver.NetworkTypeListener) PlayerManager.getPlayer());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        }
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // The destroy event is sent only if onCreate got far enough to create the dispatcher.
        if (inputHandler != null){
            inputHandler.dispatchEvent(AppLifecycleEvent.ON_APP_DESTROY);
        }

        DeviceUtils.releaseMediaSession();

        handler = new Handler();

        final  Runnable r = new Runnable()
        {
            @Override
			public void run()
            {
                logDestroy();
            }
        };

        // The destroy log line is written 500 ms later through a fresh Handler.
        handler.postDelayed(r, 500);
    }

	/**
	 * One remap entry, parsed from a string of the form keyCode,scanCode,name.
	 */
	private static class KeyMapping {
		public String            remoteName;
		public Integer 		     keyCode;
		public RemoteKey         key;
		public Integer           scanCode;
	}

	/**
	 * Static and raw-typed. It holds only KeyMapping objects and is loaded once per process.
	 */
	public  static ArrayList keyMappings = null;


	public  void loadKeyMappings() {

		if (keyMappings == null) {
			keyMappings = new ArrayList<KeyMapping>();
			// For example, manufacturer Foo and model Bar give the resource name KeyRemap_Foo_Bar.
			String name = "KeyRemap_" + Build.MANUFACTURER + "_" + DeviceInfo.getModel();
			int resourceId = getResources().getIdentifier(name, "array", getPackageName());
			// getIdentifier returns 0 when there is no such array. The list then stays empty but
			// non-null, so the lookup is not repeated.
			if (resourceId <= 0) {
				return;
			}

			String[] vKeys = getResources().getStringArray(resourceId);
			String[] parts = null;

			for (String mapping : vKeys) {
				parts = mapping.split(",");
				// Entries without exactly three comma-separated parts are skipped. A non-numeric
				// code makes parseInt throw out of dispatchKeyEvent and leaves the list partly
				// filled.
				if (parts.length != 3) {
					continue;
				}

				KeyMapping keyMap = new KeyMapping();
				keyMap.keyCode = Integer.parseInt(parts[0]);
				keyMap.scanCode = Integer.parseInt(parts[1]);
				keyMap.remoteName = parts[2];
				keyMap.key = RemoteKey.fromName(keyMap.remoteName);

				// Names that RemoteKey.fromName cannot resolve are dropped.
				if (keyMap.key != null) {
					keyMappings.add(keyMap);
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		int action = event.getAction();
		RemoteKey key = null;

		// The first key event fills the list. After that the call does nothing.
		loadKeyMappings();

		boolean isDispatched = false;

		// Only key-down events are translated. Key-up and other actions go straight to the default
		// dispatch.
		if (action == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			int scanCode = event.getScanCode();

			for (Object item : keyMappings) {
				KeyMapping mapping = (KeyMapping) item;
				// The Integer fields are unboxed here, so the codes are compared as numbers. The
				// first matching entry wins.
				if (mapping.keyCode == keyCode && mapping.scanCode == scanCode) {
					isDispatched = true;
					key = mapping.key;
					break;
				}
			}

			// Device remap entries take precedence over the built-in codes below.
			if (!isDispatched) {
				switch (keyCode) {
									
					// An unknown key code is accepted only for the two scan-code and source pairs
					// checked here. Anything else falls through to the default dispatch.
					case KeyEvent.KEYCODE_UNKNOWN:
						isDispatched = false;
						if (event.getScanCode() == 388 &&  event.getSource() == 769){   // Nexbox нова управдение
							key = RemoteKey.MOUSE_NEXBOX;
							isDispatched = true;
						} else if (event.getScanCode() == 70 &&  event.getSource() == 769){
							key = RemoteKey.BROWSER_NEXBOX;
							isDispatched = true;
						}
						break;

					case KeyEvent.KEYCODE_CAPTIONS:
						isDispatched = true;
						key = RemoteKey.SUBTITLES_KEY;
						break;

					case KeyEvent.KEYCODE_TV_TELETEXT:
						key = RemoteKey.MENU_KEY;
						isDispatched = true;
						break;

					case KeyEvent.KEYCODE_INFO:
						key = RemoteKey.INFO_KEY;
						isDispatched = true;
						break;

					case KeyEvent.KEYCODE_MEDIA_RECORD:
						isDispatched = true;
						key = RemoteKey.MEDIA_RECORD;
						break;

					case 394:
						isDispatched = true;
						key = RemoteKey.LIKE_NEXBOX;
						break;

					case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
						isDispatched = true;
						key = RemoteKey.AUDIO_SONY;
						break;

					case KeyEvent.KEYCODE_PROG_RED:
						isDispatched = true;
						key = RemoteKey.RED_SONY;
						break;

					case KeyEvent.KEYCODE_PROG_BLUE:
						isDispatched = true;
						key = RemoteKey.BLUE_SONY;
						break;

					case KeyEvent.KEYCODE_PROG_YELLOW:
						isDispatched = true;
						key = RemoteKey.YELLOW_SONY;
						break;

					case KeyEvent.KEYCODE_PROG_GREEN:
						isDispatched = true;
						key = RemoteKey.GREN_SONY;
						break;

					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						isDispatched = true;
						key = RemoteKey.MEDIA_PLAY_PAUSE;
						break;

					default:
						isDispatched = false;
						break;

				}
			}

			// Returning true before the super call consumes the event, so onKeyDown is not called
			// for keys handled here.
			if (isDispatched) {

				inputHandler.dispatchPlayerEvent(key);

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();

		if (action == KeyEvent.ACTION_DOWN) {
			RemoteKey remoteKey = null;

			switch (keyCode) {

				case KeyEvent.KEYCODE_VOLUME_UP:
					remoteKey = RemoteKey.VOLUME_UP;
					break;

				case KeyEvent.KEYCODE_VOLUME_DOWN:
					remoteKey = RemoteKey.VOLUME_DOWN;
					break;

				case KeyEvent.KEYCODE_VOLUME_MUTE:
					remoteKey = RemoteKey.VOLUME_MUTE;
					break;

				case KeyEvent.KEYCODE_MENU:
					remoteKey = RemoteKey.MENU_KEY;
					break;

				case KeyEvent.KEYCODE_BACK:
					remoteKey = RemoteKey.BACK_KEY;
					break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
					remoteKey = RemoteKey.MEDIA_STOP;
					break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					remoteKey = RemoteKey.MEDIA_PREVIOUS;
					break;

				case KeyEvent.KEYCODE_MEDIA_REWIND:
					remoteKey = RemoteKey.MEDIA_PREV_TRACK;
					break;

				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					remoteKey = RemoteKey.MEDIA_NEXT_TRACK;
					break;

                case 394:   // LIKE push Nexbox2 etc
                    remoteKey = RemoteKey.LIKE_NEXBOX;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					remoteKey = RemoteKey.MEDIA_PLAY_PAUSE;
					break;

				case KeyEvent.KEYCODE_MEDIA_RECORD:
					remoteKey = RemoteKey.MEDIA_RECORD;
					break;

				default:
					break;
			}

			if (remoteKey != null) {

				inputHandler.dispatchPlayerEvent(remoteKey);
				
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onPause() {
		super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        this.unregisterReceiver(this.networkReceiver);
		paused = true;
        // Cleared so onStart does not drain commands until the page reports that it has finished
        // again.
        pageFinished = false;
		DeviceUtils.sendStandByMode(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
        this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        DeviceUtils.setupMediaSession(this, inputHandler);
		DeviceUtils.sendStandByMode(false);
	}


	@Override
	protected void onStart() {
		super.onStart();
        webPlayer.onStart();

		Intent intent = getIntent();
		// getIntent returns the same Intent on each start, so the message extra is removed to keep
		// the command from being enqueued twice.
		commandsReceiver.CommandMessage  command = this.commands.parseCommand(intent);

		if (command != null) {
			intent.removeExtra("message");
			this.commands.enqueueCommand(command);
		}

		boolean shouldReload = false;
		if((System.currentTimeMillis() - lastStopTime) > 0){
			shouldReload = true;
		}

		if (resumeFlag && inputHandler != null) {
			inputHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
		}else {
			// Resume path: once the page has finished, pending commands are drained on the player
			// with a 500 ms argument, playback restarts and the resume event is sent.
			if (paused && !shouldReload) {
			    PlayerManager.postToPlayer(new Runnable() {
				    @Override
                    public void run()  {
                	    if (pageFinished) {
                		    commands.drainPendingCommands(500L, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                	    }
				    }
                });
                PlayerManager.getPlayer().play();
                if (inputHandler != null){
					inputHandler.dispatchEvent(AppLifecycleEvent.ON_APP_RESUME);
				}
			}

			// Reload path: the player is stopped before the portal reloads.
			if (paused && shouldReload) {
                PlayerManager.getPlayer().stop();

                Logger.getInstance().forceInfo(logTag, "apk reloadPortal -> onStart HasPaused & shouldReload");
				webPlayer.reloadPortal();
			}
		}

		// Reset so the next onStart treats the activity as fresh unless onPause runs again.
		paused = false;
	}

	@Override
    protected void onStop() {
        super.onStop();
		Logger.getInstance().info(logTag, "onStop");

        PlayerController player = PlayerManager.getOrCreatePlayer(false);
        if(player != null){
            // An exception from stop is printed, so onStop still dispatches the pause event and
            // records the stop time.
            try {
                player.stop();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

		if (resumeFlag && inputHandler != null || inputHandler != null){
			inputHandler.dispatchEvent(AppLifecycleEvent.ON_APP_PAUSE);
		}
		
		// onStart reads this stop time when deciding whether to reload.
		lastStopTime = System.currentTimeMillis();
		
		boolean specialList = isSpecialDevice() && DeviceUtils.bbVersionBuild > 2850;
		
		// Special devices on builds above 2850 call exitApp after the roughly 5.5 s countdown in
		// runAfterDelay. All other devices call it at once.
		if (  specialList ){
			runAfterDelay(500, new Runnable() {
				public void run() {
					exitApp();
				}
			});
		}else{
			exitApp();
		}
	}

}
