/*
 * Drives MainActivity and TvActivity through the calls Android would make and reads what reaches
 * the portal page: URLs loaded or JavaScript evaluated in the Robolectric WebView, plus dialogs,
 * toasts, started activities and broadcasts. Before each test, both portal URLs and the log host
 * point at a local HTTP server that answers every request with an empty 200, and static state the
 * process would otherwise carry between tests is cleared. tearDown restores the URLs and the
 * paused flag. Helpers start an activity, let its page finish, press one remote key, and capture
 * what the page was sent during an action. Device key remaps come from fake resources that answer
 * for one array name only.
 */
package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.device.DeviceUtils;
import app.webbridge.JsEventDispatcher;
import app.webbridge.PlayerJsBridge;
import app.video.PlayerManager;
import bg.brasano.rimex.tv.R;
import com.brasano.webview.commandsReceiver;
import com.sun.net.httpserver.HttpServer;
import device.DeviceInfo;
import logging.HttpQueue;
import logging.Logger;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Remote keys, lifecycle, network changes, load errors and commands, from the entries Android calls. */
@RunWith(RobolectricTestRunner.class)
public class PortalEventsTest {

    /** The string-array a device "Acme X-1" would carry in its resources (read as KeyRemap_Acme_X_1). */
    static final String[] REMAPS = {"183,400,MEDIA_STOP", "0,388,EPG_KEY", "300,1", "301,2,NO_SUCH_KEY", "302,3,mediaStop"};

    /** The activities on that device: their resources hold the remap array; everything else is the app's. */
    public static class RemapMain extends MainActivity {
        @Override public Resources getResources() { return withRemaps(super.getResources()); }
    }

    public static class RemapTv extends TvActivity {
        @Override public Resources getResources() { return withRemaps(super.getResources()); }
    }

    /**
     * Builds resources over the app's assets, display metrics and configuration that add one
     * array. The identifier lookup for the remap array name returns a reserved id, and
     * getStringArray for that id returns REMAPS. Every other name or id goes to the normal lookup,
     * so an activity finds no remap unless the manufacturer and model set by the test produce
     * exactly that name.
     */
    static Resources withRemaps(Resources app) {
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override public int getIdentifier(String name, String type, String pkg) {
                return name.equals("KeyRemap_Acme_X_1") && type.equals("array") ? 0x7f7f0000 : super.getIdentifier(name, type, pkg);
            }
            @Override public String[] getStringArray(int id) {
                return id == 0x7f7f0000 ? REMAPS : super.getStringArray(id);
            }
        };
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String local, portalUrl, prodUrl;
    private ActivityController<? extends Activity> controller;
    private WebView webView;
    private ShadowWebView page;

    @Before
    public void setUp() throws Exception {
        // The portal, device registration and log hosts are this machine; the device registered before.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 with no body (length -1), so portal, registration and log
        // requests all succeed.
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        server.start();
        local = "http://127.0.0.1:" + server.getAddress().getPort();
        // The static URLs are saved so tearDown can put them back; both activities then load the
        // portal from the local server.
        portalUrl = MainActivity.portalUrl;
        prodUrl = TvActivity.prodUrl;
        MainActivity.portalUrl = TvActivity.prodUrl = local + "/bb/prod";
        DeviceInfo.putPreference(app, "DeviceGUID", "device-1");
        // What the process keeps from earlier tests: command receiver, key remaps, last key, pending commands.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "commandReceiver", null);
        ReflectionHelpers.setStaticField(JsEventDispatcher.class, "lastEvent", null);
        MainActivity.keyRemaps = null;
        TvActivity.keyMappings = null;
        commandsReceiver.pendingCommands.clear();
    }

    @After
    public void tearDown() {
        // A later start in this process finds the app as it was: not paused, portal on its own host.
        ReflectionHelpers.setStaticField(MainActivity.class, "wasPaused", false);
        MainActivity.portalUrl = portalUrl;
        TvActivity.prodUrl = prodUrl;
        server.stop(0);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).create();
        // The logger is pointed at the local log host after create and before start, so log
        // requests from the rest of the lifecycle go to the test server.
        Logger.getInstance().init(HttpQueue.getInstance(app), local + "/log?bb=1");
        // The controller is kept so tests can drive later lifecycle steps such as pause, stop,
        // restart and destroy.
        controller = started.start().resume().visible();
        webView = started.get().findViewById(R.id.webview);
        page = shadowOf(webView);
        return started.get();
    }

    /** Starts the activity and lets its portal page finish loading. */
    private <T extends Activity> T open(Class<T> type) {
        T activity = start(type, null);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page is sent while the action runs (the last URL loaded into the WebView), or null. */
    private String sent(Runnable action) {
        // about:blank marks the start: if the action loads no URL, the last loaded URL stays
        // about:blank and null is returned. Script run through evaluateJavascript does not change
        // the last loaded URL, so the hub tests read the evaluated script instead.
        webView.loadUrl("about:blank");
        action.run();
        // Idling runs anything the action posted to the main looper before the result is read.
        idle();
        String last = page.getLastLoadedUrl();
        return last.equals("about:blank") ? null : last;
    }

    private String key(Activity activity, int keyCode, int scanCode, int source) {
        // The ten-argument KeyEvent sets a key-down action, the key code, the scan code and the
        // input source, with zero times, repeat count, meta state, device id and flags.
        return sent(() -> activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, scanCode, 0, source)));
    }

    private static String keyEvent(String name, int code) {
        // The fragment each key message contains; for example keyEvent("volumeUp", 10001) matches
        // a press that reaches the page as volumeUp with code 10001.
        return "eventType = 'androidKeyDown', eventData = { keyName: '" + name + "', keyCode: " + code + " }";
    }

    private static String dialogText(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when the latest dialog is closed, so a dismissed dialog is told apart from
        // one showing other text.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** Runs the action and tells whether it asked to end the process; the exit itself is refused. */
    private static boolean exits(Runnable action) {
        // This manager lets every permission check pass but turns System.exit into a
        // SecurityException, so an exit request unwinds to the catch instead of stopping the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException refused) {
            return true;
        } finally {
            // Removing the manager in finally restores normal exit behaviour even when the action
            // throws something else.
            System.setSecurityManager(null);
        }
    }

    private void setNetwork(int type) {
        // A negative type means no active network: the connectivity manager then reports null,
        // which the page sees as noConnection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Intent hubCommand(String message, long id) {
        // Builds the broadcast a hub command arrives as: the message in the form name:argument and
        // a long messageID that the answer echoes back.
        return new Intent("bg.brasano.MessagingHubCmd").putExtra("packageName", "bg.brasano.hub")
                .putExtra("sender", "hub").putExtra("message", message).putExtra("messageID", id);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searching from the end returns the newest matching broadcast, since earlier steps may
        // have sent the same action.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @Test
    public void remoteKeysAndTheDeviceRemapsReachThePage() {
        // These values make the app look up the remap array under the name the fake resources
        // answer to.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X-1");
        MainActivity activity = open(RemapMain.class);

        // Keys without a remap keep their built-in names and codes.
        assertTrue(key(activity, KeyEvent.KEYCODE_PROG_RED, 0, 0).contains(keyEvent("redsony", 183)));
        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_UP, 0, 0).contains(keyEvent("volumeUp", 10001)));
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK, 0, 0).contains(keyEvent("backKey", 10004)));
        // Matches the entry 183,400,MEDIA_STOP: key code 183 with scan code 400 becomes mediaStop,
        // code 10005.
        assertTrue(key(activity, 183, 400, 0).contains(keyEvent("mediaStop", 10005)));
        // Matches the entry 0,388,EPG_KEY: key code 0 with scan code 388, here from source 769,
        // becomes epg with code 116.
        assertTrue(key(activity, 0, 388, 769).contains(keyEvent("epg", 116)));
    }

    @Test
    public void remapEntriesNeedBothCodesThreeFieldsAndAKeyName() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X-1");
        MainActivity activity = open(RemapMain.class);

        // Same key code as the MEDIA_STOP entry but scan code 401, so the remap does not apply and
        // the key keeps its built-in name.
        assertTrue(key(activity, 183, 401, 0).contains(keyEvent("redsony", 183)));
        // An unmapped scan code with key code 0 and source 769 falls back to a built-in name.
        assertTrue(key(activity, 0, 70, 769).contains(keyEvent("mousenexbox", 10014)));
        // The entry 300,1 has only two fields, so it is skipped and nothing is sent for that key.
        assertNull(key(activity, 300, 1, 0));
        // NO_SUCH_KEY names no known key, so that entry is skipped too.
        assertNull(key(activity, 301, 2, 0));
        // mediaStop is rejected although the page uses that name, so a remap name must take the
        // form the working entries use, like MEDIA_STOP.
        assertNull(key(activity, 302, 3, 0));
    }

    @Test
    public void tvActivityReadsTheSameRemapsAndKeys() {
        ShadowBuild.setManufacturer("Acme");
        // The model is given with an underscore here, so the array name looked up is the same one
        // the fake resources answer to.
        ShadowBuild.setModel("X_1");
        TvActivity activity = open(RemapTv.class);

        assertTrue(key(activity, KeyEvent.KEYCODE_INFO, 0, 0).contains(keyEvent("info", 73)));
        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_MUTE, 0, 0).contains(keyEvent("volumeMute", 10009)));
        assertTrue(key(activity, 183, 400, 0).contains(keyEvent("mediaStop", 10005)));
        // TvActivity skips the entry with an unknown key name, as MainActivity does.
        assertNull(key(activity, 301, 2, 0));
    }

    @Test
    public void playPauseRepeatedWithinASecondIsSentOnce() throws InterruptedException {
        MainActivity activity = open(MainActivity.class);

        assertTrue(key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0).contains(keyEvent("mediaPlayPause", 10006)));
        // A second play/pause right after the first is dropped.
        assertNull(key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0));
        assertTrue(key(activity, KeyEvent.KEYCODE_MENU, 0, 0).contains(keyEvent("menuKey", 10003)));
        // A different key in between lets the next play/pause through, so only repeats of the same
        // key are held back.
        assertTrue(key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0).contains(keyEvent("mediaPlayPause", 10006)));
        // After a full second the same key is sent again.
        Thread.sleep(1000);
        assertTrue(key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0, 0).contains(keyEvent("mediaPlayPause", 10006)));
    }

    @Test
    public void mediaSessionTurnsThePlayPauseButtonIntoAKeyEvent() {
        // With the live TV feature present the app creates a media session, which the test reads
        // from DeviceUtils.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.live_tv", true);
        open(MainActivity.class);
        MediaSession session = ReflectionHelpers.getStaticField(DeviceUtils.class, "mediaSession");
        // mCbStub is the session's callback object; calling its onMediaButton delivers the
        // media-button intent as the system would, with a caller package, ids and no result
        // receiver.
        Object fromSystem = ReflectionHelpers.getField(session, "mCbStub");
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

        String sent = sent(() -> ReflectionHelpers.callInstanceMethod(fromSystem, "onMediaButton",
                from(String.class, "com.android.systemui"), from(int.class, 1), from(int.class, 1000),
                from(Intent.class, button), from(int.class, 0), from(ResultReceiver.class, null)));

        assertTrue(sent.contains(keyEvent("mediaPlayPause", 10006)));
    }

    @Test
    public void backShowsTheToastAndTheSecondBackWithinTwoSecondsCloses() {
        MainActivity activity = open(MainActivity.class);

        activity.onBackPressed();
        // The first back only warns with a toast.
        assertEquals("Натиснете Back отново.", ShadowToast.getTextOfLatestToast());
        // Two seconds pass, so the next back counts as a new first press: it shows the toast again
        // and the activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This back comes within two seconds of the previous one and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopPausesThePageStartReloadsItDestroyIsTold() throws InterruptedException {
        open(MainActivity.class);

        // Pausing and stopping sends onAppPause to the page and pauses the WebView.
        assertTrue(sent(() -> controller.pause().stop()).contains("'onAppPause'"));
        assertTrue(page.wasOnPauseCalled());
        Thread.sleep(2);
        // Coming back reloads the portal URL itself rather than sending an event, and resumes the
        // WebView.
        assertEquals(MainActivity.portalUrl, sent(() -> controller.restart().start().resume()));
        assertTrue(page.wasOnResumeCalled());
        assertTrue(sent(() -> controller.pause().stop().destroy()).contains("'onAppDestroy'"));
    }

    @Test
    public void connectivityChangesReachThePageAndThePlayer() {
        open(MainActivity.class);
        String[] events = {"wifiConnection", "ethernetConnection", "cellularConnection", "noConnection"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE, -1};

        // Each network type is paired with the event name the page should get; the player's
        // networkType follows the same value, -1 when there is no network.
        for (int i = 0; i < types.length; i++) {
            setNetwork(types[i]);
            assertTrue(sent(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))).contains("'" + events[i] + "'"));
            assertEquals(types[i], (int) ReflectionHelpers.getField(PlayerManager.getPlayer(), "networkType"));
        }
        // Once paused, a connectivity change sends nothing to the page.
        controller.pause();
        assertNull(sent(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))));
    }

    @Test
    public void noNetworkAtStartShowsTheDialogRetriesThenLoadsOrExits() {
        setNetwork(-1);
        start(MainActivity.class, null);

        // Without a network no URL is loaded at all; the Connecting dialog shows instead.
        assertNull(page.getLastLoadedUrl());
        assertEquals("Connecting", dialogText(R.id.alertTitle));
        assertEquals("Connecting to the service. Please wait…", dialogText(R.id.alertMsg));
        // After 31 seconds of waiting the dialog switches to the no-connection message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("No internet connection", dialogText(R.id.alertTitle));
        assertEquals("You must be connected to the internet to use this application.", dialogText(R.id.alertMsg));
        // OK on that dialog asks to end the process; the refused exit leaves the app running for
        // the next step.
        assertTrue(exits(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertOKButton).performClick()));

        setNetwork(ConnectivityManager.TYPE_ETHERNET);
        // The app keeps retrying: within three seconds of a network appearing it loads the portal
        // and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.portalUrl, page.getLastLoadedUrl());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loadErrorShowsTheDialogReloadsThePortalOrExits() {
        open(MainActivity.class);
        WebViewClient client = page.getWebViewClient();

        // A first host-lookup error on the portal shows Connecting, and five seconds later the
        // portal URL is loaded again.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", MainActivity.portalUrl);
        assertEquals("Connecting", dialogText(R.id.alertTitle));
        assertEquals(MainActivity.portalUrl, sent(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))));
        // After ten more errors and eleven seconds, a timeout error no longer leads to a reload:
        // it shows Connection error with the error code, -8.
        for (int i = 0; i < 10; i++)
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", MainActivity.portalUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "", MainActivity.portalUrl);
        assertEquals("Connection error", dialogText(R.id.alertTitle));
        assertEquals("WebClient received timeout error with code[-8]. Try again later.", dialogText(R.id.alertMsg));
        assertTrue(exits(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertOKButton).performClick()));
    }

    @Test
    public void sslErrorShowsTheDialogReloadsThePortalOrExits() {
        open(MainActivity.class);
        WebViewClient client = page.getWebViewClient();
        SslCertificate certificate = new SslCertificate("portal", "issuer", "2020-01-01", "2030-01-01");

        // An SSL error on a URL other than the portal does not end the process.
        assertFalse(exits(() -> client.onReceivedSslError(webView, null, new SslError(SslError.SSL_UNTRUSTED, certificate, local + "/thumbnail/1.jpg"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Ten expired-certificate errors on the portal URL still lead to Connecting and a reload
        // three seconds later, never to an exit.
        for (int i = 0; i < 10; i++)
            assertFalse(exits(() -> client.onReceivedSslError(webView, null, new SslError(SslError.SSL_EXPIRED, certificate, MainActivity.portalUrl))));
        assertEquals("Connecting", dialogText(R.id.alertTitle));
        assertEquals(MainActivity.portalUrl, sent(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))));
        // The next untrusted-certificate error on the portal shows Connection error with a message
        // naming the certificate problem; only its OK button exits.
        assertFalse(exits(() -> client.onReceivedSslError(webView, null, new SslError(SslError.SSL_UNTRUSTED, certificate, MainActivity.portalUrl))));
        assertEquals("Connection error", dialogText(R.id.alertTitle));
        assertEquals("WebClient received SSL error. Try again later. The server certificate is not trusted.", dialogText(R.id.alertMsg));
        assertTrue(exits(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertOKButton).performClick()));
    }

    @Test
    public void linksThePortalDoesNotOwnOpenSettingsTheLauncherOrAnotherApp() {
        MainActivity activity = open(MainActivity.class);
        WebViewClient client = page.getWebViewClient();
        ComponentName films = new ComponentName("com.example.films", "com.example.films.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(films);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(films, launcher);

        // URLs under the portal URL stay in the WebView; every other case below is handled by the
        // app and returns true.
        assertFalse(client.shouldOverrideUrlLoading(webView, MainActivity.portalUrl + "/menu"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "app://com.android.tv.settings"));
        // An app: link to the TV settings package opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "app://launcher"));
        // An app: link to launcher sends the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://news.example/today"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // An http link is opened outside the WebView with a view intent, its scheme changed to
        // https.
        assertEquals("https://news.example/today", view.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@news.example"));
        // Other schemes, such as mailto, go to a view intent unchanged.
        assertEquals("mailto:help@news.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "launchapp://com.example.films"));
        // A launchapp: link names a package: after a short delay the app broadcasts that package
        // name and starts its launcher activity, found through the filter registered above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("com.example.films", lastBroadcast("bg.brasano.rc.tv.EXTRA_PACKAGE_STARTED").getStringExtra("runPackage"));
        assertEquals(films, shadowOf(app).getNextStartedActivity().getComponent());

        // No page is handed the location without the user being asked
        boolean[] allowed = {true};
        // The prompt callback is answered with allow false, so the flag set to true beforehand
        // ends up false.
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://news.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }

    @Test
    public void hubCommandRunsInThePageIsAnsweredAndItsRepeatIsDropped() {
        open(MainActivity.class);

        // The message name:argument is split at the colon and passed as two strings to the page
        // function, which is called only if it exists.
        app.sendBroadcast(hubCommand("setVolume:5", 7));
        idle();
        assertEquals("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"setVolume\", \"5\")",
                page.getLastEvaluatedJavascript());
        ValueCallback<String> result = page.getLastEvaluatedJavascriptCallback();
        // Completing the evaluation callback sends the response broadcast carrying the result, the
        // same messageID and the original message.
        result.onReceiveValue("\"ok\"");
        Intent answer = lastBroadcast("bg.brasano.MessagingHubCmdResponse");
        assertEquals("\"ok\"", answer.getStringExtra("response"));
        assertEquals(7, answer.getLongExtra("messageID", 0));
        assertEquals("setVolume:5", answer.getStringExtra("message"));

        // The same message and id again evaluates nothing, so the last callback is still the
        // earlier one; a message with a new id runs.
        app.sendBroadcast(hubCommand("setVolume:5", 7));
        idle();
        assertSame(result, page.getLastEvaluatedJavascriptCallback());
        app.sendBroadcast(hubCommand("setVolume:6", 8));
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("rcmw.executeMessagingHubCmd(\"setVolume\", \"6\")"));
    }

    @Test
    public void reopenedAppGetsTheHubCommandsAndTheStandByReset() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first instance is closed with two quick back presses and then destroyed.
        MainActivity first = start(MainActivity.class, launch);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        first.onBackPressed();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        controller.pause().stop().destroy();
        idle();

        // A copy of the launch intent starts a new instance in the same process.
        start(MainActivity.class, new Intent(launch));
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        idle();
        app.sendBroadcast(hubCommand("setVolume:4", 41));
        idle();
        // Exactly one receiver is registered for hub commands, so the destroyed instance left none
        // behind and the command runs once.
        assertEquals(1, shadowOf(app).getReceiversForIntent(hubCommand("ping", 0)).size());
        assertTrue(page.getLastEvaluatedJavascript().contains("rcmw.executeMessagingHubCmd(\"setVolume\", \"4\")"));
        PlayerJsBridge bridge = (PlayerJsBridge) page.getJavascriptInterface("rcPlayer");
        // Cancelling stand-by through the bridge sends resetTimers with 1800 to the page.
        assertTrue(sent(() -> bridge.onStandByModeChange("cancel")).contains("eventType = 'resetTimers', eventData = '1800'"));
    }

    @Test
    public void commandsWhileInBackgroundBringTheAppToFrontAndWaitForThePage() {
        open(MainActivity.class);
        ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo("bg.brasano.rc.launcher", 2, null);
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Only the launcher process is reported in the foreground, so the app counts as in the
        // background.
        launcher.importance = self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager processes = app.getSystemService(ActivityManager.class);
        shadowOf(processes).setProcesses(List.of(launcher));
        String evaluated = page.getLastEvaluatedJavascript();

        // Three commands arrive while in the background, the first of them twice with the same id.
        app.sendBroadcast(hubCommand("open-channel:5", 21));
        app.sendBroadcast(hubCommand("play-movie:9", 22));
        app.sendBroadcast(hubCommand("open-channel:5", 21));
        idle();
        // The first command brings MainActivity to the front with its message and id in the
        // intent, and the hub is answered app activating; no script runs while in the background.
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("open-channel:5", front.getStringExtra("message"));
        assertEquals(21, front.getLongExtra("messageID", 0));
        assertEquals("app activating", lastBroadcast("bg.brasano.MessagingHubCmdResponse").getStringExtra("response"));
        assertSame(evaluated, page.getLastEvaluatedJavascript());

        // With the app's own process in the foreground, the page pulls the queued commands through
        // the bridge.
        shadowOf(processes).setProcesses(List.of(self));
        PlayerJsBridge bridge = (PlayerJsBridge) page.getJavascriptInterface("rcPlayer");
        // The bridge returns the queued messages in order, each followed by a comma, here
        // play-movie:9 then open-channel:5, and runs them in the page.
        assertEquals("play-movie:9,open-channel:5,", bridge.processMessagingHubPendingMessages());
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("rcmw.executeMessagingHubCmd(\"open-channel\", \"5\")"));
        // Once handed over, the queue is empty.
        assertTrue(commandsReceiver.pendingCommands.isEmpty());
    }

    @Test
    public void commandInTheLaunchIntentIsHandedToThePageOnceItHasLoaded() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("sender", "hub").putExtra("message", "play-movie:3").putExtra("messageID", 31L);
        MainActivity activity = start(MainActivity.class, launch);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        idle();

        // After the page loads, the command is taken out of the activity's intent and held in the
        // same queue the bridge drains.
        assertFalse(activity.getIntent().hasExtra("message"));
        PlayerJsBridge bridge = (PlayerJsBridge) page.getJavascriptInterface("rcPlayer");
        assertEquals("play-movie:3,", bridge.processMessagingHubPendingMessages());
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("rcmw.executeMessagingHubCmd(\"play-movie\", \"3\")"));
    }

    @Test
    public void appsListFromTheLauncherComesBackAsRefreshAppList() {
        open(MainActivity.class);

        // Asking for the apps list sends a broadcast carrying this package's name and the
        // requested sort order.
        PlayerJsBridge.getAppsList("name");
        Intent ask = lastBroadcast("bg.brasano.launcher.GET_APPS_LIST");
        assertEquals(app.getPackageName(), ask.getStringExtra("packageName"));
        assertEquals("name", ask.getStringExtra("sortOrder"));

        // A whole list arrives in one broadcast and is passed on unchanged as refreshAppList.
        String list = sent(() -> app.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST")
                .putExtra("packageName", "bg.brasano.rc.launcher").putExtra("data", "[{\"n\":\"Films\"}]")));
        assertTrue(list.contains("eventType = 'refreshAppList', eventData = '[{\"n\":\"Films\"}]'"));
        // Pairs of action suffix and data: a _START and an _END broadcast, each with an empty
        // array, around two plain chunks.
        String[] chunks = {"_START", "[]", "", "[{\"n\":\"A\"}]", "", "[{\"n\":\"B\"}]", "_END", "[]"};
        String chunked = sent(() -> {
            // The loop steps by two so each suffix is sent with its data.
            for (int i = 0; i < chunks.length; i += 2)
                app.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK" + chunks[i])
                        .putExtra("packageName", "bg.brasano.rc.launcher").putExtra("data", chunks[i + 1]));
        });
        // The two chunk arrays are joined into one array, with a space on each side inside the
        // quotes.
        assertTrue(chunked.contains("eventData = ' [{\"n\":\"A\"},{\"n\":\"B\"}] '"));
    }
}
