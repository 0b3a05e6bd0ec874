/*
 * Robolectric tests that call the non-playback jobs of the "rcPlayer" bridge: device facts and
 * identifiers, device-type checks, the key-value store, sound and screen, system broadcasts,
 * recommendations, logging and registration. Before each test, an HttpServer on a free loopback
 * port records every request URI in a queue and answers each one with the same JSON body carrying
 * a DeviceGuid. MainActivity's portal and log URLs are pointed at that server and restored
 * afterwards. Static state kept from an earlier start is cleared, and the build, serial and
 * Android ID values are fixed so that results can be compared exactly. startApp() launches the
 * activity and finishes its page load, and the tests then read Robolectric's records of
 * broadcasts, started activities and services and notifications, or the server's queue.
 */
package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import app.device.DeviceUtils;
import app.webbridge.PlayerJsBridge;
import bg.brasano.rimex.tv.R;
import com.brasano.webview.recommendation.Movie;
import com.sun.net.httpserver.HttpServer;
import device.DeviceInfo;
import logging.Logger;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device, settings, system and logging jobs of "rcPlayer", called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server's handler threads and read on the test thread; the blocking queue lets
     * nextRequest wait for a request that is still on its way.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String local;
    /**
     * The original portal and log URLs, saved so restore() can put them back for other test
     * classes.
     */
    private String portalUrl;
    private String logUrl;
    private MainActivity activity;
    private WebView webView;
    private PlayerJsBridge bridge;

    @Before
    public void pointTheAppAtThisMachine() throws Exception {
        // Port 0 lets the system choose a free port, so the address is read back into local.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The URI holds both path and query, which is what nextRequest and the logging and
            // registration checks match on.
            requests.add(exchange.getRequestURI().toString());
            // Every path gets this body, so the registration request in
            // startRegistersTheDeviceAndKeepsTheGuid receives guid-42.
            byte[] body = "{\"DeviceGuid\":\"guid-42\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        local = "http://127.0.0.1:" + server.getAddress().getPort();
        portalUrl = MainActivity.portalUrl;
        logUrl = ReflectionHelpers.getStaticField(MainActivity.class, "logUrl");
        MainActivity.portalUrl = local + "/bb/prod";
        ReflectionHelpers.setStaticField(MainActivity.class, "logUrl", local + "/bb/android/log.aspx");
        // What one process keeps from an earlier start
        ReflectionHelpers.setStaticField(MainActivity.class, "engine", null);
        ReflectionHelpers.setStaticField(DeviceUtils.class, "commandReceiver", null);
        ReflectionHelpers.setStaticField(DeviceUtils.class, "recommender", null);
        DeviceUtils.deviceInfo = null;
        // A device registered before: the start does not register again
        DeviceUtils.setIdentifiers("guid-1", "no_value", "no_value");
        // Fixed build, serial and Android ID values that deviceFacts, the logging test and the
        // registration test compare against.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Box-1");
        ShadowSystemProperties.override("ro.serialno", "SN123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void restore() {
        MainActivity.portalUrl = portalUrl;
        ReflectionHelpers.setStaticField(MainActivity.class, "logUrl", logUrl);
        // A delay of 0 stops the server without waiting for exchanges still open.
        server.stop(0);
    }

    private void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        webView = activity.findViewById(R.id.webview);
        bridge = (PlayerJsBridge) shadowOf(webView).getJavascriptInterface("rcPlayer");
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand and
        // idle() runs what it posts.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.portalUrl);
        idle();
    }

    private static void idle() {
        // Runs every task that is due in one go; unlike PlaybackTest's idle(), it reads no page
        // events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last matching broadcast sent so far, or null if there is none. Intent does not
     * override equals, so settingsStoreKeepsValuesAndSendsChangesToTheSettingsApp can tell from
     * the returned object whether a new one was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                last = intent;
        return last;
    }

    /**
     * Skips requests whose URI does not begin with the prefix, waiting up to 20 s for each, and
     * returns null once 20 s pass with none.
     */
    private String nextRequest(String pathStart) throws InterruptedException {
        String request;
        do {
            request = requests.poll(20, TimeUnit.SECONDS);
        } while (request != null && !request.startsWith(pathStart));
        return request;
    }

    @Test
    public void deviceFacts() throws Exception {
        // Registers a single hardware-accelerated AC3 decoder so that getDeviceCodecs has one
        // known entry to report.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.ac3.decoder")
                .setIsHardwareAccelerated(true).setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/ac3", 48000, 2)).build())
                .build());
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set directly on the NetworkInfo so that getTypeName gives "ETHERNET",
        // the value the bridge reports as the network.
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ethernet);
        startApp();

        JSONObject info = new JSONObject(bridge.getDeviceInfo());
        assertEquals("Acme", info.getString("manufacturer"));
        assertEquals("Box-1", info.getString("model"));
        assertEquals("SN123", info.getString("serialNumber"));
        assertEquals(bridge.getDeviceId(), info.getString("mac"));
        assertEquals("guid-1", info.getString("deviceguid"));
        assertEquals("MainActivity", info.getString("activity"));
        // The no-argument getDeviceInfo gives the same JSON as getDeviceInfo(false).
        assertEquals(new JSONObject(bridge.getDeviceInfo(false)).toString(), info.toString());
        assertEquals("SN123", bridge.getDeviceSerialNumber());
        assertEquals("0123456789abcdef", bridge.getAndroidDeviceId());
        assertEquals("[c2.test.ac3.decoder,types=[audio/ac3],HardwareAccelerated]", bridge.getDeviceCodecs());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.widthPixels, bridge.getScreenWidth());
        assertEquals(metrics.heightPixels, bridge.getScreenHeight());
        assertEquals("ETHERNET", info.getString("network"));
        assertEquals("ETHERNET", bridge.getNetworkType());
        assertEquals("wifi", bridge.connectionType());
        assertEquals("127.0.0.1", bridge.getHostIPAddress("http://localhost:8080/bb", true));
        assertEquals("10.1.2.3", bridge.getHostIPAddress("http://10.1.2.3/bb", true));
        assertNull(bridge.getHostIPAddress("http://10.1.2.3/bb", false));
        assertEquals(info.getString("ipaddress"), bridge.getLocalIpAddress(""));
        assertEquals(4, bridge.getApiVersion());
        assertEquals("MainActivity", bridge.getLaunchingActivityTag());
        String report = bridge.toolkitTest();
        // The report is compared as text, including the line break and leading space between its
        // entries.
        assertTrue(report, report.contains("frontViewName:webview\n connectionType:" + bridge.connectionType()));
    }

    /**
     * Reads the interface of the machine running the tests and formats its hardware address as
     * upper-case hex pairs joined by colons, for example 0xAA and 0x0B give "AA:0B"; it returns
     * null if the interface or its address is missing.
     */
    private static String macOf(String name) throws Exception {
        NetworkInterface nif = NetworkInterface.getByName(name);
        byte[] mac = nif == null ? null : nif.getHardwareAddress();
        if (mac == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : mac)
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
        return sb.toString();
    }

    @Test
    public void macComesFromEthernetThenWifiThenTheBootPropertyAndAndroidIddFromTheAndroidId() throws Exception {
        ShadowSystemProperties.override("ro.boot.mac", "AA:BB:CC:DD:EE:FF");
        startApp();
        // The expected value follows the same order as the test name, so it holds whichever
        // interfaces the machine has.
        String expected = macOf("eth0");
        if (expected == null)
            expected = macOf("wlan0");
        if (expected == null)
            expected = "AA:BB:CC:DD:EE:FF";
        assertEquals(expected, bridge.getDeviceId());
        // digit sum of the head (0+1+2+3+4+5 = 0x0f), then the last ten characters
        assertEquals("0f:67:89:ab:cd:ef", bridge.getAndroidIDD());
    }

    /**
     * Leaves both build values set after it returns, so the isAmlogicBox check that follows uses
     * the last manufacturer and model given here.
     */
    private static boolean knownBox(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        return DeviceUtils.isKnownSetTopBox();
    }

    @Test
    public void deviceTypeChecks() throws Exception {
        assertTrue(knownBox("SELNELOR", "any"));
        assertTrue(knownBox("Jiuzhou", "DTP9503"));
        assertFalse(knownBox("Jiuzhou", "DTP9504"));
        assertTrue(knownBox("NVIDIA", "SHIELD"));
        assertFalse(knownBox("nvidia", "shield tv"));
        assertTrue(knownBox("Cytetor", "A350A-4K"));
        assertFalse(knownBox("Amlogic", "SKAT-BOX-A95X"));
        assertTrue(DeviceUtils.isAmlogicBox());
        // Changing only the model turns the check false.
        ShadowBuild.setModel("A95X");
        assertFalse(DeviceUtils.isAmlogicBox());

        // A vendor box reports its display through the vendor display manager
        ShadowBuild.setManufacturer("Acme");
        // The app starts as an ordinary device, and the manufacturer changes only afterwards, so
        // the display data in "extra" depends on the manufacturer when getDeviceInfo is called.
        startApp();
        ShadowBuild.setManufacturer("Selnelor");
        String display = new JSONObject(bridge.getDeviceInfo()).getString("extra");
        assertTrue(display, display.contains("<resolution>1080P/60</resolution><refreshRate>60</refreshRate></display>"));
    }

    @Test
    public void settingsStoreKeepsValuesAndSendsChangesToTheSettingsApp() {
        startApp();
        bridge.setKeyValue("lang", "bg");
        // Each change is broadcast to the settings app with its key and value, and is also kept
        // for getKeyValue.
        Intent set = lastBroadcast("bg.brasano.settings.SET_KEY_VALUE");
        assertEquals("lang", set.getStringExtra("key_name"));
        assertEquals("bg", set.getStringExtra("key_value"));
        assertEquals("bg", bridge.getKeyValue("lang", "en"));

        // Unchanged values and the device's own keys are not sent; those keys are never kept
        bridge.setKeyValue("lang", "bg");
        bridge.setKeyValue("DeviceGUID", "x");
        // The same Intent object is still the last one, so neither call sent a broadcast.
        assertEquals(set, lastBroadcast("bg.brasano.settings.SET_KEY_VALUE"));
        assertEquals("none", bridge.getKeyValue("DeviceGUID", "none"));

        // The messaging hub service taking over turns the page's messaging hub off
        app.sendBroadcast(new Intent("bg.brasano.MessagingHubCmd").putExtra("packageName", "bg.brasano.hub"));
        // idle() lets the broadcast reach its receiver before the flag is read.
        idle();
        assertFalse(bridge.getMessagingHubWebEnabled());
    }

    @Test
    public void soundAndScreen() {
        startApp();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Robolectric gives the music stream 15 steps, which the percentages below are converted
        // into.
        assertEquals(15, max);
        bridge.setVolume(50);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // 7.5 steps round up
        assertEquals(50, bridge.getVolume());
        // Each step is 100 / 15 ≈ 6.667 percent.
        assertEquals(100f / 15, bridge.getVolumeStep(), 0.0001f);
        bridge.mute(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(bridge.isMute());
        bridge.mute(0);
        // Unmuting restores the 8 steps from before the mute.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(bridge.isMute());
        bridge.setVolume(3); // 0.45 steps
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bridge.setVolume(97); // 14.55 steps
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        bridge.setBrightness(40);
        assertEquals(40f, bridge.getBrightness(), 0.001f);
        bridge.setBrightness(-1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // With the override cleared by -1, the system value is used: 51 of 255 is 20 percent.
        assertEquals(20f, bridge.getBrightness(), 0.001f);
        bridge.setBackgroundColor("#112233");
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.background).getBackground();
        assertEquals(Color.parseColor("#112233"), background.getColor());
        // A colour that cannot be parsed leaves the previous background in place.
        bridge.setBackgroundColor("dark blue");
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
        bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        bridge.setScreenOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void appAndSystem() {
        startApp();
        bridge.getAppsList("name");
        Intent apps = lastBroadcast("bg.brasano.launcher.GET_APPS_LIST");
        assertEquals(app.getPackageName(), apps.getStringExtra("packageName"));
        assertEquals("name", apps.getStringExtra("sortOrder"));
        bridge.rebootDevice();
        assertTrue(lastBroadcast("bg.brasano.updater.REBOOT_DEVICE") != null);

        bridge.onStandByModeChange("enter");
        // Entering standby sends state true; both "exit" and "cancel" send false.
        assertTrue(lastBroadcast("bg.brasano.rc.tv.STAND_BY_MODE").getBooleanExtra("state", false));
        bridge.onStandByModeChange("exit");
        assertFalse(lastBroadcast("bg.brasano.rc.tv.STAND_BY_MODE").getBooleanExtra("state", true));
        bridge.onStandByModeChange("cancel");
        assertFalse(lastBroadcast("bg.brasano.rc.tv.STAND_BY_MODE").getBooleanExtra("state", true));
        idle();
        String script = shadowOf(webView).getLastLoadedUrl();
        // The standby change also sends the page a resetTimers event once the looper runs.
        assertTrue(script, script.contains("eventType = 'resetTimers', eventData = '1800'"));

        bridge.reloadHome();
        idle();
        assertEquals(MainActivity.portalUrl, shadowOf(webView).getLastLoadedUrl());

        bridge.exit();
        // exit() moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // reloadApp ends the process: the host's own exit is held back here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            bridge.reloadApp();
        } finally {
            System.setSecurityManager(null);
        }
        // reloadApp starts MainActivity again with FLAG_ACTIVITY_CLEAR_TASK and kills its own
        // process, which ShadowProcess records.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eventInfoAddsAndRemovesARecommendationOnALiveTvDevice() throws Exception {
        // Runs AsyncTask work on the calling thread, so notifications are posted before the checks
        // that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String event = "{\"eventType\":\"tv\",\"channelTag\":\"news\",\"eventStart\":\"1700000000000\","
                + "\"channelName\":\"News 24\",\"eventTitle\":\"Evening News\"}";
        bridge.sendEventInfo(event);
        idle();
        // Without the live TV system feature, an event posts no recommendation.
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(app.getPackageManager()).setSystemFeature("android.software.live_tv", true);
        bridge.sendEventInfoStart(event);
        idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Evening News", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The notification's content intent carries the play-channel command built from the
        // event's channelTag.
        assertEquals("play-channel:{ 'channelTag':'news' }", open.getStringExtra("message"));

        bridge.sendEventInfoEnd(event);
        // Ending the event removes the notification at once, without running the looper.
        assertEquals(0, shadowOf(notifications).size());

        // A recommendation handed on in a Parcel keeps what opens and removes it
        Movie movie = new Movie().populateFromJson(new JSONObject(event));
        movie.setNotificationId(3);
        Parcel parcel = Parcel.obtain();
        movie.writeToParcel(parcel, 0);
        // The read position is set back to the start so that the copy reads what was just written.
        parcel.setDataPosition(0);
        Movie copy = Movie.CREATOR.createFromParcel(parcel);
        assertEquals("play-channel:{ 'channelTag':'news' }", copy.getCommand());
        // The eventStart string from the JSON is kept as a long.
        assertEquals(1700000000000L, copy.getEventStart());
        assertEquals(3, copy.getNotificationId());
    }

    @Test
    public void logLineCarriesTheDeviceQueryAndThePageVersion() throws Exception {
        startApp();
        DeviceUtils.reportDeviceEvent(activity, local + "/log.aspx", "RIMEX.stb");
        // This message must not be sent: nextRequest returns the first /log.aspx request, and a
        // second one would fail the prefix check.
        bridge.rcLoggerLog("below the error level: not sent");
        bridge.setBbVersion("5.0.0.22M");
        assertEquals(22, DeviceUtils.bbVersionBuild);
        bridge.eventDispatcherCallback("onAppPause");
        assertEquals(-1, DeviceUtils.activityState);
        // After onAppPause, the activity state is -1 and toolkitTest names apppause as the front
        // view.
        assertTrue(bridge.toolkitTest().contains("frontViewName:apppause"));

        Logger.getInstance().error("Tag", "it broke");
        String line = nextRequest("/log.aspx");
        // The query carries the device facts set in the @Before method, and the message "Tag:it
        // broke" is URL-encoded as "Tag%3Ait+broke".
        String query = "/log.aspx?application=Rimex+TV&client=RIMEX.stb&mac=" + URLEncoder.encode(bridge.getDeviceId())
                + "&model=Box-1&os_version=" + Build.VERSION.RELEASE + "&serial=SN123&apk_version_name=1.0"
                + "&message=Tag%3Ait+broke&datetime=";
        assertTrue(line, line.startsWith(query));
        // The time is written as year-month-day_hour.minute.second, followed by the type and the
        // page version given by setBbVersion.
        assertTrue(line, line.substring(query.length())
                .matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d&type=error&bb=5\\.0\\.0\\.22M"));
    }

    @Test
    public void startRegistersTheDeviceAndKeepsTheGuid() throws Exception {
        startApp();
        PackageInfo settingsApp = new PackageInfo();
        settingsApp.packageName = "bg.brasano.rc.settings";
        // Installing a package under the settings app's name makes getSettingsInstalled true and
        // lets init start its service.
        shadowOf(app.getPackageManager()).installPackage(settingsApp);
        // Clears the guid set in the @Before method, so init takes the path of a device that has
        // not been registered.
        DeviceUtils.setIdentifiers("no_value", "no_value", "no_value");
        DeviceUtils.init(activity, local + "/bb/prod");
        assertTrue(bridge.getSettingsInstalled());
        Intent settings = shadowOf(app).getNextStartedService();
        assertEquals("bg.brasano.rc.settings.services.SettingsService", settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("broadcastSettings", false));
        // init waits for the registration's answer and keeps the guid it brings
        assertEquals("guid-42", DeviceUtils.getDeviceGuid());
        // Only requests under /bb/ are considered, so the log endpoint's traffic does not get in
        // the way.
        String register = nextRequest("/bb/");
        assertTrue(register, register.contains("DeviceRegister.aspx?"));
        assertTrue(register, register.contains("mac=" + URLEncoder.encode(bridge.getDeviceId())));
        assertTrue(register, register.contains("serial=SN123"));
        assertEquals("guid-42", new JSONObject(bridge.getDeviceInfo()).getString("deviceguid"));
        // The guid is also saved as the DeviceGUID preference, so it can be read from there.
        assertEquals("guid-42", DeviceInfo.getPreference(app, "DeviceGUID", "no_value"));
    }
}
