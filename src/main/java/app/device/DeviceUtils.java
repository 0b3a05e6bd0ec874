/*
 * Static helpers that keep the app's device identity and platform glue in shared class fields, so
 * callers must set them up before using the rest. init, called directly or through getOrInitGuid,
 * stores the activity and base URL. resolveDeviceGuid then migrates old preferences and reads the
 * stored GUID, ID and fingerprint; when none is stored it registers the device over HTTP and polls
 * the preferences until the answer arrives, and saveIdentifiers caches the result. buildDeviceJson
 * and reportDeviceEvent package these identifiers with build and display data. The remaining
 * methods drive platform services: broadcasts to other packages, a media session for the
 * play/pause key, TV recommendations, cookie clearing and clearing a video surface through EGL.
 */
package app.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.recommendation.Movie;

import app.notification.RecommendationFactory;
import app.webbridge.JsEventDispatcher;
import app.webbridge.WebViewWrapper;
import contract.WebViewBridge;
import device.DeviceInfo;
import events.RemoteKey;
import logging.HttpQueue;
import logging.Logger;

import cz.msebera.android.httpclient.Header;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceUtils
{

    /**
     * The text "no_value" marks an identifier as not yet known. getDeviceGuid, resolveDeviceGuid
     * and fetchDeviceGuid compare against it, so it must match the defaults used when reading
     * preferences.
     */
    private static String deviceGuid = "no_value";

    private static String androidIdd = "no_value" ;

    /**
     * Cached fingerprint, filled from preferences or created by getOrCreateFingerprint.
     */
    private static String fingerprint = "no_value" ;

    /**
     * Nearly every method reaches the application context through this activity, so init or
     * setActivity must run first. Without it, those methods throw, or the DeviceInfo getters
     * return null or an empty value.
     */
    private static Activity activity;

    private static WebViewWrapper webViewWrapper;

    private static JsEventDispatcher mediaListener;

    private static RecommendationFactory recommender;

    /**
     * The getters below create this from the stored activity on first use and reuse it after that.
     * buildDeviceJson relies on getMacAddress having created it before fillDisplayInfo is called.
     */
    public static DeviceInfo deviceInfo;

    private final static String logTag = "Utility";

    /**
     * Display settings keyed by name. buildDeviceJson casts both keys and values to String.
     */
    private static Map settingsMap;

    private static Runnable timeCallback;

    /**
     * init sets this to true when the settings package is installed, and buildDeviceJson reports
     * it in its "settings" field.
     */
    private static Boolean settingsAvailable = false;

    private static String activityTag = "";

    private static String appPackageName = "";

    private static Class mainClass;

    private static String appName = "";

    private static String baseUrl = "";

    /**
     * Only one receiver is registered at a time, because registerCommandReceiver unregisters the
     * previous one.
     */
    private static commandsReceiver commandReceiver;

    public static boolean exoPlayerOnly = false;

    public static boolean rcPlayerOnly = false;

    public static boolean dvbEnabled = false;

    public static int countdown = 10;

    public static int bbVersionBuild = 0;

    public static int activityState = 0;

    public static String bbVersion = "";

    /**
     * One shared session. setupMediaSession creates it only while this is null, and
     * releaseMediaSession clears it so a new one can be created.
     */
    private static MediaSession mediaSession = null;

    public static Map getSettingsMap() {
        // The null check runs on every call, so this never returns null, even after
        // setSettingsMap(null).
        if (settingsMap == null)
            settingsMap = new HashMap();
        return settingsMap;
    }

    public static String getDeviceGuid() {
        // A cached value wins. While the cache is still "no_value", the stored DeviceGUID
        // preference is read instead, also defaulting to "no_value"; this path needs a stored
        // activity.
        if (!deviceGuid.equals("no_value"))
            return deviceGuid;
        else
            return DeviceInfo.getPreference(activity.getApplicationContext(), "DeviceGUID", "no_value");
    }

    public static String getMacAddress() {
        // Returns null when no activity is stored. Otherwise it creates the shared DeviceInfo on
        // first use, as the getters below also do.
        if (activity != null) {
            if (deviceInfo == null)
            {
                deviceInfo = new DeviceInfo(activity);
            }
            return deviceInfo.getDeviceId();
        }
        else
            return null;
    }

    public static String buildDeviceJson (Activity activity, boolean skipFingerPrint) {
        // Unless skipped, DeviceInfo.setFlag(false) is queued on a background task that is not
        // awaited, so it may finish after the JSON has been returned.
        if (!skipFingerPrint) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    DeviceInfo.setFlag(false);
                    return null;
                }

            }.execute();
        }

        // getMacAddress runs first and creates deviceInfo when it is missing, which
        // fillDisplayInfo below needs. With no stored activity, deviceInfo can stay null and that
        // later call throws.
        String mac = getMacAddress();
        String guid = getDeviceGuid();
        String aIDD = getAndroidIdd();
        String aKey = getAndroidKey();
        String ipAddress = getIpAddress(mac);
        String versionName = getAppVersionName();
        boolean isAndroidTv = hasLiveTvFeature();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        float rate = wm.getDefaultDisplay().getRefreshRate();
        // The rate is truncated, not rounded, so 59.94 Hz is reported as 59.
        int refreshRate = (int) rate;

        Map displaySettings = getSettingsMap();
        deviceInfo.fillDisplayInfo(displaySettings);
        // Copying into a TreeMap sorts the entries by key, so the markup keeps the same order from
        // call to call.
        Map sortedDisplaySettings = new TreeMap(displaySettings);
        String settings = "";
        Iterator iterator = sortedDisplaySettings.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String val = (String) sortedDisplaySettings.get(key);
            String escapedValue = "";
            try {
                for (int i = 0; i < val.length(); i++) {
                    char c = val.charAt(i);
                    // Only A-Z, a-z and the ASCII run from '(' to '9' are kept. That run covers
                    // the digits, parentheses, '*', '+', ',', '-', '.' and '/'. Every other
                    // character becomes '-', so "1920x1080 @60" turns into "1920x1080--60".
                    if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '(' && c <= '9'))) {
                        c = '-';
                    }
                    escapedValue += c;
                }
            } catch(Exception ex) { };
            settings += "<" + key + ">" + escapedValue + "</" + key + ">";
        }
        // Each key becomes its own element, and every "display-" in the joined text is then
        // removed. Key "display-width" with value "1920" ends up as
        // <display><width>1920</width></display>. With no entries the string stays empty.
        if (!settings.equals("")) {
            settings = "<display>" + settings.replace("display-", "") + "</display>";
        }
        // Values are inserted as they stand through %s. The "settings" field carries the Boolean
        // from getSettingsAvailable, and the display markup goes into "extra". Only the display
        // values pass through the character filter above.
        return String.format("{ \"manufacturer\": \"%s\", \"model\": \"%s\", \"version\": \"%s\", \"sdk\": \"%s\", \"radio\": \"%s\", \"mac\": \"%s\", \"versionName\": \"%s\", \"serialNumber\": \"%s\", \"deviceguid\": \"%s\", \"finger\": \"%s\", \"network\": \"%s\", \"ipaddress\": \"%s\", \"settings\": \"%s\", \"activity\": \"%s\", \"brand\": \"%s\", \"device\": \"%s\", \"product\": \"%s\", \"refreshRate\": \"%s\", \"isandroidtv\": \"%s\", \"aidd\": \"%s\", \"akey\": \"%s\", \"extra\": \"%s\" }",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                Build.getRadioVersion(),
                mac,
                versionName,
                DeviceInfo.getSerialNumber(),
                guid, fingerprint,
                getNetworkName(activity),
                ipAddress,
                getSettingsAvailable(),
                getActivityTag(),
                Build.BRAND,
                Build.DEVICE,
                Build.PRODUCT,
                refreshRate,
                isAndroidTv,
                aIDD,
                aKey,
                settings);
    }

    public static String getFingerprint() {
        return getOrCreateFingerprint(false);
    }

    /**
     * A cached value other than "no_value" is returned in both modes. With readOnly, the stored
     * value, or "no_value", is returned and nothing is created. Otherwise a missing fingerprint is
     * built from a 14-digit local timestamp, "TV" and a random UUID, then stored under "finger"
     * and cached.
     */
    public static String getOrCreateFingerprint(Boolean readOnly) {
        if (!fingerprint.equals("no_value")) {
            return fingerprint;
        }
        Context context = activity.getApplicationContext();
        // The cache is overwritten even in read-only mode. When the preference is absent the cache
        // stays "no_value", so the next call reads it again.
        fingerprint = DeviceInfo.getPreference(context, "finger", "no_value");
        if (readOnly)
            return fingerprint;
        if (fingerprint.equals("no_value")) {
            String currentTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            fingerprint = String.format("%sTV%s", currentTimeStamp, UUID.randomUUID());
            DeviceInfo.putPreference(context, "finger", fingerprint);
        }
        return fingerprint;
    }

    private static long elapsedTime = -1;

    public static long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Reduces a URL to its host: the text after the first "//", before the first "/" and before
     * the first ":". A dotted IP host is returned as it is when returnIpOnly is true, and null
     * when it is false. A host name is resolved by a DNS lookup on the calling thread. Any
     * exception, including a failed lookup or a null url, leaves the result as an empty string.
     */
    public static String resolveHostAddress(String url, boolean returnIpOnly) {
        String result = "";
        try {
            String[] schemeParts = url.split("//");
            if (schemeParts.length > 1) {
                url = schemeParts[1];
            }
            String[] pathParts = url.split("/");
            if (pathParts.length > 0) {
                url = pathParts[0];
            }
            String[] portParts = url.split(":");
            if (portParts.length > 0)
                url = portParts[0];
            url = url.trim();
            if (isIpAddress(url)) {
                result = url;
                if (!returnIpOnly)
                    result = null;
            } else {
                result = InetAddress.getByName(url).getHostAddress();
            }
        } catch (Exception ex) { }
        return result;
    }

    public static Class getMainClass() {
        return mainClass;
    }

    public static String getActivityTag() {
        return activityTag;
    }

    /**
     * Passes the argument on to DeviceInfo.getIpAddress, and buildDeviceJson passes the MAC here.
     * Returns an empty string when no activity is stored.
     */
    public static String getIpAddress(String param) {
        if (activity != null) {
            if (deviceInfo == null)
            {
                deviceInfo = new DeviceInfo(activity);
            }
            return deviceInfo.getIpAddress(param);
        }
        else {
            return "";
        }
    }

    /**
     * The network type comes from the stored activity's DeviceInfo; without a stored activity the
     * result is "NONE".
     */
    public static String getNetworkName(Context context) {
        String result = "NONE";
        if (activity != null) {
            if (deviceInfo == null)
            {
                deviceInfo = new DeviceInfo(activity);
            }
            result = deviceInfo.getNetworkType();
        }
        return result;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Unlike getWebView, this expects a wrapper to have been set and throws if none has.
     */
    public static String getWebViewDebugInfo() {
        return webViewWrapper.getDebugInfo();
    }

    /**
     * Must run before most other methods, because it stores the activity they use. The GUID is
     * resolved first, which may block while the registration request is answered. If the settings
     * package is installed, settingsAvailable is set and that package is asked for its settings:
     * by broadcast when its process is running, or by starting its service otherwise. The GUID and
     * ID gathered along the way are cached by saveIdentifiers at the end.
     */
    public static void init(Activity activity, String baseUrl) {
        DeviceUtils.activity = activity;
        DeviceUtils.baseUrl = baseUrl;
        Context context = activity.getApplication().getApplicationContext();
        String guid = resolveDeviceGuid();
        // Starts from the cached ID. It is replaced below only when the settings package is absent
        // and a real GUID is found.
        String aIDD = androidIdd;
        PackageManager packageManager = context.getPackageManager();
        boolean isSettingsInstalled = isPackageInstalled("bg.brasano.rc.settings", packageManager);
        if (isSettingsInstalled) {
            settingsAvailable = true;
            if (isProcessRunning(context, "bg.brasano.rc.settings")) {
                String packageName = getPackageName(context);
                Intent intent = new Intent();
                intent.setAction("bg.brasano.settings.GET_SYS_SETTINGS");
                intent.putExtra("packageName", packageName);
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("bg.brasano.rc.settings", "bg.brasano.rc.settings.services.SettingsService"));
                intent.putExtra("broadcastSettings", true);
                intent.putExtra("packageName", getPackageName(context));
                try {
                    context.startService(intent);
                } catch(Exception ex) {
                    // If the service cannot be started, the GUID is resolved once more.
                    guid = resolveDeviceGuid();
                }
            }
        } else {
            // Without the settings package, the GUID is resolved a second time. The ID is
            // refreshed only when that returns something other than null or "no_value".
            guid = resolveDeviceGuid();
            if (guid != null && !guid.equals("no_value")) {
                aIDD = getAndroidIdd();
            }
        }
        saveIdentifiers(guid, aIDD);
    }

    public static Boolean getSettingsAvailable() {
        return settingsAvailable;
    }

    /**
     * Returns null until setWebViewWrapper supplies a wrapper.
     */
    public static View getWebView() {
        if (webViewWrapper != null)
            return webViewWrapper.getWebView();
        else
            return null;
    }

    /**
     * Any exception, such as having no stored activity, yields false. The feature-gated methods
     * below then do nothing.
     */
    public static boolean hasLiveTvFeature() {
        boolean result = false;
        try {
            Context context = activity.getApplicationContext();
            result = context.getPackageManager().hasSystemFeature("android.software.live_tv");
        } catch(Exception ex) { }
        return result;
    }

    /**
     * Compares process names exactly against the list the platform returns; a null list counts as
     * not running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
        if (services != null) {
            for (ActivityManager.RunningAppProcessInfo process : services) {
                if (process.processName.equals(processName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The build values are lowercased before comparing, so their case doesn't matter. The model
     * test is an exact match for three entries and a prefix match for the last.
     */
    public static boolean isKnownSetTopBox() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toLowerCase().equals("selnelor") ||
                (manufacturer.toLowerCase().equals("jiuzhou") && Build.MODEL.toLowerCase().equals("dtp9503")) ||
                (manufacturer.toLowerCase().equals("nvidia") && Build.MODEL.toLowerCase().equals("shield")) ||
                (manufacturer.toLowerCase().equals("cytetor") && Build.MODEL.toLowerCase().startsWith("a350a"));
    }

    /**
     * Only the shape is tested: exactly four dot-separated parts, each made only of digits, with
     * no range check, so a part such as 999 passes. The pattern also accepts an empty part, so
     * "1..2.3" passes. A trailing dot fails, because split drops the empty last part and leaves
     * three.
     */
    public static boolean isIpAddress(String str) {
        Boolean isIpAddress = false;
        String[] parts = str.split("\\.");
        if (parts.length == 4) {
            if (parts[0].matches("^[0-9]*$") &&
                    parts[1].matches("^[0-9]*$") &&
                    parts[2].matches("^[0-9]*$") &&
                    parts[3].matches("^[0-9]*$"))
                isIpAddress = true;
        }
        return isIpAddress;
    }

    /**
     * True only for the one manufacturer paired with either of two models, compared without regard
     * to case.
     */
    public static boolean isAmlogicBox() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer.toLowerCase().equals("amlogic") &&
                (model.toLowerCase().equals("nexbox-a95x") || model.toLowerCase().equals("skat-box-a95x")))
            return true;
        else
            return false;
    }

    /**
     * The lookup serves only as an existence test, and flags of 0 keep it to basic info. Only
     * NameNotFoundException is caught.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds a flat JSON object from String pairs without escaping. The pairs ("a","1") and
     * ("b","2") give {"a" : "1", "b" : "2"}, an empty array gives {}, and a null array throws.
     */
    public static String pairsToJson(Pair[] pairs) {
        StringBuilder result = new StringBuilder("{");
        Pair pair;
        if (pairs.length > 0) {
            for(int i = 0; i < pairs.length; i++) {
                pair = pairs[i];
                String key = (String)pair.first;
                String val = (String)pair.second;

                if (i > 0)
                    result.append(", ");
                result.append(String.format("\"%s\" : \"%s\"", key, val));
            }
        }
        result.append("}");
        return result.toString();
    }

    /**
     * A null cache is reset to "no_value" first so that equals cannot throw. init runs only while
     * the GUID is unknown. The value it cached is returned, which is still "no_value" if no GUID
     * was found.
     */
    public static String getOrInitGuid(Activity activity, String baseUrl) {
        if (deviceGuid == null)
            deviceGuid = "no_value";
        if (deviceGuid.equals("no_value"))
            init(activity, baseUrl);
        return deviceGuid;
    }

    /**
     * Expects a wrapper to be set.
     */
    public static void refreshOverlays() {
        webViewWrapper.refreshOverlaysOnUi();
    }

    /**
     * API 22 and up remove all cookies and flush the store. Older releases go through
     * CookieSyncManager, removing all cookies and session cookies between startSync and sync.
     * Failures are only printed.
     */
    public static void clearCookies(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Logger.getInstance().debug(logTag, "Using ClearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                Logger.getInstance().debug(logTag, "Using ClearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 24 and up with a context, the intent first goes explicitly to each matching manifest
     * receiver, and only when none matched does it fall back to an ordinary broadcast. On older
     * releases it is always an ordinary broadcast, and a null context throws there.
     */
    public static void sendBroadcastSafely(Context context, Intent intent, String appPrefix) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && context != null) {
            if (!broadcastToReceivers(context, intent, appPrefix))
                context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * The listener is replaced on every call, but the session is built only once, on API 21 and up
     * with the live TV feature. It claims media buttons and transport controls, is activated and
     * is given a stopped state, which updatePlaybackState applies only on API 23 and up.
     */
    public static void setupMediaSession(final Activity activity, final JsEventDispatcher hostFeedback) {
        mediaListener = hostFeedback;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && hasLiveTvFeature() && mediaSession == null) {
            mediaSession = new MediaSession(activity, "MusicService");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                        KeyEvent ke = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        // Only play/pause is handled. Key down and key up are both consumed so
                        // neither reaches default handling, but only key up reaches the listener,
                        // giving one event per press. Other buttons return false and keep their
                        // default behavior.
                        if (ke != null && ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            if (ke.getAction() == KeyEvent.ACTION_UP) {
                                Logger.getInstance().debug("bg.brasano.tv", "MediaSession: keyCode:  " + Integer.toString(ke.getKeyCode()));
                                mediaListener.dispatchPlayerEvent(RemoteKey.MEDIA_PLAY_PAUSE);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                }

                @Override
                public void onPause() {
                    super.onPause();
                }

                @Override
                public void onStop() {
                    super.onStop();
                }
            });

            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }

            updatePlaybackState(PlaybackState.STATE_STOPPED);
        }
    }

    public static void reloadHome() {
        if (webViewWrapper != null)
            webViewWrapper.reloadHome();
    }

    public static void releaseMediaSession() {
        // Guarded like setupMediaSession. Clearing the field lets a later setupMediaSession build
        // a fresh session.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && hasLiveTvFeature() && mediaSession != null) {
            if (mediaSession.isActive()) {
                mediaSession.setActive(false);
            }
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * On API 23 and up with the live TV feature, the recommendation factory is created on first
     * use with appName, so configure should run first. The JSON is turned into a Movie and
     * removed. A null JSON causes nothing beyond that creation.
     */
    public static void removeRecommendation(JSONObject jsonObject) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && hasLiveTvFeature()) {
            if (recommender == null) {
                recommender = new RecommendationFactory(activity.getApplicationContext(), appName);
            }
            if (jsonObject != null) {
                Movie movie = new Movie();
                movie.populateFromJson(jsonObject);
                recommender.removeMovie(movie, mediaSession);
            }
        }
    }

    /**
     * Announces the launch with a broadcast from the stored activity's context and ignores any
     * failure there. If the launcher package is installed, it is asked to start the app. Otherwise
     * the package's launch intent is started directly, and a package without one is skipped
     * silently.
     */
    public static void launchPackage(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.EXTRA_PACKAGE_STARTED");
            intent.putExtra("runPackage", packageName);
            sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch(Exception ex) { ex.printStackTrace(); }
        PackageManager packageManager = context.getPackageManager();
        if (isPackageInstalled("bg.brasano.rc.launcher", packageManager)) {
            Intent intent = new Intent();
            intent.putExtra("packageName", packageName);
            intent.setAction("bg.brasano.launcher.RUN_APP");
            // The prefix restricts delivery to the launcher's receivers. If none matches,
            // sendBroadcastSafely falls back to an ordinary broadcast.
            sendBroadcastSafely(context, intent, "bg.brasano.rc.launcher");
        } else {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Each matching receiver gets its own copy of the intent with an explicit component, so the
     * base intent is never changed. A null prefix means every receiver; otherwise the package must
     * start with it, so prefix "a.b" matches "a.b.c" but not "a.x". Returns whether at least one
     * copy was sent.
     */
    public static boolean broadcastToReceivers(Context context, Intent baseIntent, String prefix) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> receivers = manager.queryBroadcastReceivers(baseIntent, 0);
        boolean isSent = false;
        for (ResolveInfo ri : receivers) {
            if (prefix != null) {
                if (!ri.activityInfo.applicationInfo.packageName.startsWith(prefix))
                    continue;
            }
            Intent intent = new Intent(baseIntent);
            ComponentName componentName = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
            intent.setComponent(componentName);
            context.sendBroadcast(intent);
            isSent = true;

        }
        return isSent;
    }

    /**
     * One client is shared by every request, so a timeout set through setHttpTimeout applies to
     * all later calls.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    private static void setHttpTimeout(Context context, int timeout) {
        httpClient.setTimeout(timeout);
    }

    public static void setSettingsMap(Map map) {
        settingsMap = map;
    }


    /**
     * Sends a GET with the identifiers and build values to a path one level above baseUrl, using a
     * 30-second timeout on the shared client. The package name goes in both source and client, and
     * the reply goes to the given handler.
     */
    private static void registerDevice(Context context, AsyncHttpResponseHandler responseHandler, boolean forceNew) {
        setHttpTimeout(context, 30000);
        RequestParams requestParams = new RequestParams();
        requestParams.add("mac", getMacAddress());
        requestParams.add("aIDD", getAndroidIdd());
        requestParams.add("aKey", getAndroidKey());
        requestParams.add("finger", getFingerprint());
        requestParams.add("vendor", Build.MANUFACTURER);
        requestParams.add("model",Build.MODEL);
        requestParams.add("serial", DeviceInfo.getSerialNumber());
        requestParams.put("board", Build.BOARD);
        requestParams.put("brand", Build.BRAND);
        requestParams.put("radioVersion", Build.getRadioVersion());
        requestParams.add("source", getPackageName(context));
        requestParams.add("client", getPackageName(context));
        httpClient.get(context, baseUrl + "/../android/DeviceRegister.aspx", requestParams, responseHandler);
    }

    /**
     * getFingerprint may create and store a fingerprint, so this call also makes sure one exists.
     * The GUID and ID are then cached exactly as given.
     */
    public static void saveIdentifiers(String guid, String aIDD) {
        String finger = getFingerprint();
        deviceGuid = guid;
        androidIdd = aIDD;
        fingerprint = finger;
    }

    /**
     * Overwrites all three cached identifiers without touching stored preferences.
     */
    public static void setIdentifiers(String guid, String aIDD, String finger) {
        deviceGuid = guid;
        androidIdd = aIDD;
        fingerprint = finger;
    }

    /**
     * The callback runs on the caller's thread right after the value is stored.
     */
    public static void setElapsedTime(int value) {
        elapsedTime = value;
        if (timeCallback != null)
            timeCallback.run();
    }

    /**
     * Failures, including having no stored activity, are printed and not rethrown.
     */
    public static void sendStandByMode(boolean state) {
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", state);
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * appName is read when the recommendation factory is first created, so this should run before
     * addRecommendation or removeRecommendation.
     */
    public static void configure(String activityTag, Class mainClass, String appPackageName, String appName) {
        DeviceUtils.activityTag = activityTag;
        DeviceUtils.mainClass = mainClass;
        DeviceUtils.appPackageName = appPackageName;
        DeviceUtils.appName = appName;
    }

    /**
     * Returns "" for a null or empty list. Otherwise it returns "?" followed by URL-encoded
     * key=value pairs joined by '&', and a null value is sent as the text "null". For ("a","x y")
     * and ("b",null) the result is "?a=x+y&b=null". The one-argument URLEncoder.encode uses the
     * platform default charset.
     */
    public static String buildQueryString(ArrayList<Pair<String, String>> params) {
        String result = "";
        String key, val;
        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder("?");
            for(int i = 0; i < params.size(); i++) {
                Pair pair = params.get(i);
                key = (String)pair.first;
                val = (String)pair.second;
                if (val == null)
                    val = "null";
                sb.append(String.format("%s=%s", URLEncoder.encode(key), URLEncoder.encode(val)));
                if (i < params.size() - 1)
                    sb.append('&');
            }
            result = sb.toString();
        }
        return result;
    }

    public static void setActivity(Activity activity) {
        DeviceUtils.activity = activity;
    }

    public static void setTimeCallback(Runnable runnable) {
        DeviceUtils.timeCallback = runnable;
    }

    /**
     * Registers only while the GUID or the ID is still unknown. On success the GUID comes from the
     * DeviceGuid field of the JSON reply and the ID is recomputed locally. Both are then cached
     * and stored, and resolveDeviceGuid polls for the stored GUID.
     */
    public static void fetchDeviceGuid(final Context context) {
        if (deviceGuid.equals("no_value") || androidIdd.equals("no_value")) {
            registerDevice(context, new TextHttpResponseHandler() {
                // The answer is taken on the request's thread: resolveDeviceGuid holds the main
                // looper while it waits for it.
                { setUsePoolThread(true); }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // If DeviceGuid is missing, getString throws before anything is assigned,
                        // so the cached and stored values stay as they were.
                        deviceGuid = json.getString("DeviceGuid");
                        androidIdd = getAndroidIdd();
                        DeviceInfo.putPreference(context, "DeviceGUID", deviceGuid);
                        DeviceInfo.putPreference(context, "AndroidIDD", androidIdd);
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                    }
                };

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // Failures are ignored.
                }
            }, false);
        }
    }

    /**
     * Only play is advertised, the position is unknown and the speed is 1.0, and the session is
     * reactivated on every update. Below API 23, without the feature, or with no session, nothing
     * happens.
     */
    public static void updatePlaybackState(int playbackState) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && hasLiveTvFeature() && mediaSession != null) {
            PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY)
                    .setState(playbackState, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                    .build();
            mediaSession.setPlaybackState(state);
            mediaSession.setActive(true);
        }
    }

    /**
     * Creates a throwaway EGL context on the default display and binds a window surface over the
     * given Surface. It clears that surface to opaque black, swaps once, then tears everything
     * down. A null surface returns at once.
     */
    public static void clearSurface(Surface previewSurface) {
        if (previewSurface == null)
            return;
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, null);

        // Asks for 8 bits per RGBA channel and an OpenGL ES 2 renderable config, and only the
        // first matching config is used.
        int[] configAttr = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        EGLConfig config = configs[0];
        int[] contextAttrs = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        EGLContext context = egl.eglCreateContext(
                display, config, EGL10.EGL_NO_CONTEXT, contextAttrs);
        int[] surfaceAttrs = new int[]{
                EGL10.EGL_NONE
        };
        EGLSurface eglSurface = egl.eglCreateWindowSurface(
                display, config, previewSurface , surfaceAttrs);
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(display, eglSurface);

        egl.eglDestroySurface(display, eglSurface);
        // The surface and context are released from this thread before the context is destroyed
        // and the display terminated.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    public static void setWebViewWrapper(WebViewWrapper wrapper) {
        DeviceUtils.webViewWrapper = wrapper;
    }

    /**
     * Delegates to the receiver from registerCommandReceiver, which must have been called first.
     */
    public static String drainPendingCommands(long delay, String reason) {
        return commandReceiver.drainPendingCommands(delay, reason);
    }

    /**
     * Does nothing for a null or empty URL. The query carries the app label, client ID, MAC,
     * model, OS release, serial and, when the package lookup succeeds, the version name. The full
     * URL and the app-wide HttpQueue are then handed to Logger.init.
     */
    public static void reportDeviceEvent(Context context, String url, String clientId) {
        if (url == null || url.isEmpty())
            return;
        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair("application", context.getApplicationInfo().loadLabel(packageManager).toString()));
        params.add(new Pair("client", clientId));
        params.add(new Pair("mac", DeviceUtils.getMacAddress()));
        params.add(new Pair("model", Build.MODEL));
        params.add(new Pair("os_version", Build.VERSION.RELEASE));
        params.add(new Pair("serial", DeviceInfo.getSerialNumber()));

        try {
            PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            String versionName = info.versionName;
            params.add(new Pair("apk_version_name", versionName));
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.getInstance().error(logTag, e.getLocalizedMessage());
        }

        String payload = url + DeviceUtils.buildQueryString(params);

        HttpQueue queue = HttpQueue.getInstance(appContext);
        Logger.getInstance().init(queue, payload);
    }

    /**
     * Any previous receiver is unregistered first, so repeated calls don't stack receivers.
     * Registration uses the application context. On API 33 and up it is marked exported so
     * broadcasts from other apps arrive; older releases use the call without that flag.
     */
    public static commandsReceiver registerCommandReceiver(Activity activity, WebViewBridge webViewBridge) {
        if (commandReceiver != null)
            activity.getApplicationContext().unregisterReceiver(commandReceiver);
        commandReceiver = new commandsReceiver(activity, webViewBridge);
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("bg.brasano.MessagingHubCmd");
        commandFilter.addAction("bg.brasano.launcher.RETURN_APPS_LIST");
        commandFilter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START");
        commandFilter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK");
        commandFilter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            activity.getApplicationContext().registerReceiver(commandReceiver, commandFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(commandReceiver, commandFilter);
        }
        return commandReceiver;
    }

    public static void setLogTag(String tag) {
        Logger.getInstance().setTag(tag);
    }

    /**
     * Same gating and factory creation as removeRecommendation. The movie is added with 0 as the
     * first argument and the current session, which may be null.
     */
    public static void addRecommendation(JSONObject jsonObject) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && hasLiveTvFeature()) {
            if (recommender == null) {
                recommender = new RecommendationFactory(activity.getApplicationContext(), appName);
            }
            if (jsonObject != null) {
                Movie movie = new Movie();
                movie.populateFromJson(jsonObject);
                recommender.addMovie(0, movie, mediaSession);
            }
        }
    }

    public static void setLogBbVersion(String bbVersion) {
        Logger.getInstance().setBbVersion(bbVersion);
    }

    /**
     * Returns an empty string when the package lookup fails, and needs a stored activity.
     */
    private static String getAppVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(logTag, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.versionName : "";
    }

    /**
     * Reads the stored GUID, defaulting to the cached one, along with the stored ID and the
     * fingerprint, without creating a fingerprint. If each stored value equals the cache or is
     * absent, registration is triggered. The preference is then re-read up to 8 times, 250 ms
     * apart (about 2 seconds), until a GUID appears. Otherwise the stored GUID is cached with a
     * freshly computed ID. Exceptions are printed, and the last GUID read is returned.
     */
    private static String resolveDeviceGuid() {
        String guid = "no_value";
        migratePreferences();
        String finger = DeviceUtils.getOrCreateFingerprint(true);
        Context context = activity.getApplication().getApplicationContext();
        try {
            guid = DeviceInfo.getPreference(context, "DeviceGUID", DeviceUtils.deviceGuid);
            String storedAndroidIdd = DeviceInfo.getPreference(context, "AndroidIDD", "no_value");

            // With nothing stored and all caches at "no_value", all three tests pass and the
            // device registers. A stored GUID that differs from the cache fails the first test and
            // is adopted as it is.
            if ((guid.equals(DeviceUtils.deviceGuid) || guid.equals("no_value")) &&
                    (storedAndroidIdd.equals(DeviceUtils.androidIdd) || storedAndroidIdd.equals("no_value")) &&
                    (finger.equals(DeviceUtils.fingerprint) || finger.equals("no_value"))) {
                // run() is called directly, so fetchDeviceGuid starts on this thread before the
                // polling loop begins.
                new Thread() {
                    public void run() {
                        DeviceUtils.fetchDeviceGuid(context);
                    }
                }.run();
                int counter = 0;
                while(counter < 8 && guid.equals("no_value")) {
                    counter++;
                    try {
                        Thread.sleep(250);
                    } catch(InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    guid = DeviceInfo.getPreference(context, "DeviceGUID", DeviceUtils.deviceGuid);
                    // The stored ID is re-read with its previous value as the default, so it picks
                    // up whatever registration stores.
                    storedAndroidIdd = DeviceInfo.getPreference(context, "AndroidIDD", storedAndroidIdd);
                }
            } else {
                DeviceUtils.saveIdentifiers(guid, DeviceUtils.getAndroidIdd());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return guid;
    }

    /**
     * One-time copy from the activity's private preferences into DeviceInfo storage, guarded by
     * the sharedPreferencesMoved marker. Each value is stored as its toString text, so an int 5
     * becomes "5". The marker is written only after every entry has been copied.
     */
    private static void migratePreferences() {
        /* Migrate data from older version of the shared storage */
        Context context = activity.getApplication().getApplicationContext();
        if (DeviceInfo.getPreference(context, "sharedPreferencesMoved", "false").equals("false")) {
            SharedPreferences oldPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            Map<String, ?> entries = oldPrefs.getAll();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                DeviceInfo.putPreference(context, entry.getKey(), entry.getValue().toString());
            }
            DeviceInfo.putPreference(context, "sharedPreferencesMoved", "true");
        }
    }

    /**
     * Returns null without a stored activity; otherwise it returns deriveMacFromId from the shared
     * DeviceInfo, which is created on first use.
     */
    public static String getAndroidIdd() {
        if (activity != null) {
            if (deviceInfo == null)
            {
                deviceInfo = new DeviceInfo(activity);
            }
            return deviceInfo.deriveMacFromId();
        }
        else
            return null;
    }

    /**
     * Same pattern as getAndroidIdd, returning getCachedAndroidId from the shared DeviceInfo, or
     * null without an activity.
     */
    public static String getAndroidKey() {
        if (activity != null) {
            if (deviceInfo == null)
            {
                deviceInfo = new DeviceInfo(activity);
            }
            return deviceInfo.getCachedAndroidId();
        }
        else
            return null;
    }

    /**
     * Throws if no activity has been stored yet.
     */
    public static Context getAppContext() {
        return activity.getApplicationContext();
    }

    /**
     * Uses the label resource when one is set (a non-zero id), and otherwise the non-localized
     * label text.
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns an empty string until setWebViewWrapper supplies a wrapper.
     */
    public static String getDeviceType() {
        if (webViewWrapper != null)
            return webViewWrapper.getDeviceType();
        else
            return "";
    }
}
