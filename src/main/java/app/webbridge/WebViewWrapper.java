/*
 * Hosts the portal website in a WebView and keeps it usable through load failures, fullscreen
 * video and activity lifecycle changes. init wires things up in order: settings, the page client,
 * and the fullscreen chrome client over the two containers. It then runs a connectivity check that
 * either loads the website or shows an error dialog. Network errors, SSL errors and the offline
 * check share errorRetryCount and startTime, which decide whether a dialog shows a wait text or
 * the plain error; each dialog offers a retry action and an app exit. When a page finishes, the
 * error dialog is hidden, the loading view is removed, and the ready callback and pending action
 * run once. Links that leave the portal host are handed to the system or turned into app launches.
 */
package app.webbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.device.DeviceUtils;
import app.device.ErrorDialogs;
import app.device.ImmersiveModeController;
import app.device.UrlHosts;
import contract.VoidCallback;
import logging.Logger;
import resources.StringResources;

public class WebViewWrapper {
    private final static String TAG = "RcWebViewWrapper";
	
	private WebView webView;
	private String website;
    private String domainFilter;
    private String sessionKey;
    private View decorView;
    private ImmersiveModeController navigationHelper;
    /**
     * True for two seconds after the back-press toast; handleBackPress returns true while it is
     * set.
     */
    private boolean toastShown = false;
    private Activity activity;
    private FullscreenChromeClient fullscreenClient;
    private ViewGroup loadingView;
    /**
     * Uptime at construction; the error handlers compare against it to treat the first 15 seconds
     * as a start-up window.
     */
    private long startTime;
    private FrameLayout topContainer;
    private FrameLayout overlayContainer;
    private VoidCallback callback;
    private String deviceType = "";
    /**
     * URL of the last load error; onPageDone compares it with the finished URL so that the failed
     * page finishing does not hide its own error dialog.
     */
    private String lastFailingUrl = "";
    private String homeUrl;
    private String errorUrl;
    /**
     * Counts dialogs that showed the wait text; once it reaches 10 and 15 seconds have passed, the
     * plain error text is shown instead.
     */
    private int errorRetryCount = 0;
    /**
     * Run after the first finished page that hides the loading view.
     */
    private Runnable pendingAction;

	/**
	 * Called only through the public constructors, which fill in activity and, in the six-argument
	 * form, loadingView and deviceType.
	 */
	private WebViewWrapper(WebView webView, Window window, String website) {
		Logger.getInstance().debug(TAG, "in RcWebViewWrapper constructor");
		this.website = website;
		this.webView = webView;

        decorView = window.getDecorView();
        navigationHelper = new ImmersiveModeController(webView, decorView);
        activity = null;
        loadingView = null;
        callback = null;
        errorUrl = null;
        domainFilter = UrlHosts.getHostLabel(website);
        sessionKey = UrlHosts.getHost(website);
        // homeUrl starts equal to website and is not reassigned anywhere in the class, so
        // reloadHome and reloadPortal load the same address.
        homeUrl = website;
        startTime = SystemClock.uptimeMillis();
    }

    public String getDeviceType(){
        return deviceType;
    }
    public String getDebugInfo(){
        String l_debugInfo = "";
        if (loadingView != null)
            l_debugInfo += "\n loadingView Visible:" + loadingView.getVisibility();
        if (webView != null)
            l_debugInfo += "\n myWebView Visible:" + webView.getVisibility();
        if (decorView != null)
            l_debugInfo += "\n decorView Visible:" + decorView.getVisibility();
        if (overlayContainer != null)
            l_debugInfo += "\n myContentView Visible:" + overlayContainer.getVisibility();
        if (topContainer != null)
            l_debugInfo += "\n myTargetView Visible:" + topContainer.getVisibility();

        return l_debugInfo;
    }

    public View getWebView()
    {
        return webView;
    }
	public WebViewWrapper(WebView webView, Window window, String website, Activity activity)
    {
        this(webView, window, website);
        this.activity = activity;
    }

    public WebViewWrapper(WebView webView, Window window, String website, Activity activity, ViewGroup loadingView, String deviceType)
    {
        this(webView, window, website, activity);

        this.loadingView = loadingView;
        this.deviceType = deviceType;
    }

    /**
     * Must run before handleBackPress, since fullscreenClient is created only here; topContainer
     * receives the fullscreen view and overlayContainer is hidden while that view shows.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public void init(FrameLayout topContainer, FrameLayout overlayContainer)
    {
        this.topContainer = topContainer;
        this.overlayContainer = overlayContainer;
		Logger.getInstance().debug(TAG, "in RcWebViewWrapper.init()");

		configureSettings();
        setupWebViewClient();

        fullscreenClient = new FullscreenChromeClient(topContainer, overlayContainer);
        webView.setWebChromeClient(fullscreenClient);
		// The cache, including disk files because of true, is cleared before the first load in
		// checkConnectionAndLoad.
		webView.clearCache(true);
		webView.setScrollbarFadingEnabled(true);
        checkConnectionAndLoad();
    }


    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.getInstance().debug(TAG, "onPageFinished:"+url);
                onPageDone(view, url);
            }

            private void resetRetryCount(){
                errorRetryCount = 0;
            }

            private void resetRetryCountAfterDelay(){
                // The Handler posts to the calling thread's looper, so errorRetryCount goes back
                // to 0 one second after this runs.
                new Handler().postDelayed(() -> resetRetryCount(), 1000);
            }

            private void scheduleReloadAfterDelay(){
                // Only "stb" devices reload after the 5-second delay; on any other deviceType the
                // retry action leaves the page as it is.
                if (deviceType.equals("stb"))
                    new Handler().postDelayed(() -> reloadPortal(), 5000);
            }

            private void exitApp(){
                Logger.getInstance().forceInfo(TAG, "System. exit in WebClientError@errorDialog");
                System.exit(0);
            }

            private void reloadWebsite() {
                if (webView != null && website != null)
                    webView.loadUrl(website);
                else {
                    Logger.getInstance().forceError(TAG, "apk, after WebClientError missing WebView or website");
                    System.exit(0);
                }
            }

            private void scheduleWebsiteReload(){
                if (deviceType.equals("stb"))
                    new Handler().postDelayed(() -> reloadWebsite(), 3000);
            }

            @Override public void onReceivedError(WebView l_view, int l_errorCode, String l_description, String l_failingUrl) {
                String l_logLabel = TAG;
                lastFailingUrl = l_failingUrl;
                String l_errorText = errorCodeToText(l_errorCode);
                // A known code replaces the WebView's description with a short label, for example
                // ERROR_TIMEOUT gives "timeout"; for unknown codes the original description stays.
                if (!l_errorText.equals("unknown"))
                    l_description = l_errorText;

                // A redirect loop shows no dialog. It loads errorUrl when one was set; otherwise
                // it clears cache, history and cookies without starting a new load.
                if (l_errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                    Logger.getInstance().debug(TAG, "WebClient received "+ l_description +" error with code[" + l_errorCode + "].");
                    if (errorUrl != null)
                        l_view.loadUrl(errorUrl);
                    else {
                        l_view.clearCache(true);
                        l_view.clearHistory();
                        DeviceUtils.clearCookies(activity);
                    }
                } else {
                    String l_messageText = "WebClient received "+ l_description +" error with code[" + l_errorCode + "]. Try again later.";
                    String l_title = activity.getString(StringResources.connection_error_msg);
                    // Example: an error 20 s after start with errorRetryCount 3 still shows the
                    // wait text and raises the count to 4. The plain connection error appears only
                    // when at least 15 s have elapsed and the count is 10 or more.
                    if ((SystemClock.uptimeMillis() - startTime) < 15000 || errorRetryCount < 10) {
                        l_title = activity.getString(StringResources.connection_error_wait_title);
                        l_messageText = activity.getString(StringResources.connection_error_wait);
                        errorRetryCount++;
                    }

                    // The first action retries by scheduling reloadPortal; the second ends the
                    // process.
                    ErrorDialogs.showErrorDialog(activity, l_logLabel, l_title, l_messageText, () -> scheduleReloadAfterDelay(), () -> exitApp());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Calls only the default implementation, so HTTP error responses show no dialog.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                String l_logLabel = "SSL error";
                String title = activity.getString(StringResources.connection_error_msg);
                String l_messageText = null;
                // l_messageText stays null unless the clock check below finds the year too early;
                // the two date-related SSL cases depend on that.
                Calendar now = Calendar.getInstance();
                try {
                    // a year before 2019 points to a wrong device clock
                    if (now.get(Calendar.YEAR) < 2019) {
                        title = activity.getString(StringResources.error_msg);
                        l_messageText = activity.getString(StringResources.clock_error_txt) + " " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(Calendar.getInstance().getTime());
                    }
                } catch (Exception e) { e.printStackTrace();};

                // Certificate errors on thumbnail URLs return before any logging or dialog.
                if (error.getUrl().contains("/ts-thumbnail/") || error.getUrl().contains("/thumbnail/") ) return;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:{
                        l_messageText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_untrusted);
                    }
                    break;
                    case SslError.SSL_EXPIRED:{
                        l_messageText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_expired);
                    }
                    break;
                    case SslError.SSL_IDMISMATCH:{
                        l_messageText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_idmismatch);
                    }
                    break;
                    case SslError.SSL_NOTYETVALID:{
                        // If a clock message is already set, it is kept and only the title and log
                        // label change to a clock error; otherwise the SSL text is used.
                        String l_sslText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_not_yet_valid);
                        if(l_messageText != null) {
                            title = activity.getString(StringResources.clock_error_msg);
                            l_logLabel = "CLOCK error";
                        }
                        else
                            l_messageText = l_sslText;
                    }
                    break;
                    // Handled the same way as SSL_NOTYETVALID.
                    case SslError.SSL_DATE_INVALID:{
                        String l_sslText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_date_invalid);
                        if(l_messageText != null)
                        {
                            title = activity.getString(StringResources.clock_error_msg);
                            l_logLabel = "CLOCK error";
                        }
                        else
                            l_messageText = l_sslText;
                    }
                    break;
                    case SslError.SSL_INVALID:{
                        l_messageText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_invalid);
                    }
                    break;
                    default:
                    {
                        l_messageText = "WebClient received SSL error. Try again later. " + activity.getString(StringResources.notification_error_ssl_cert_invalid);
                    }
                }

                Logger.getInstance().forceError(TAG, l_logLabel);
                // The start-up window overrides every message above, including the clock message,
                // with the wait text.
                if ((SystemClock.uptimeMillis() - startTime) < 15000 || errorRetryCount < 10) {
                    title = activity.getString(StringResources.connection_error_wait_title);
                    l_messageText = activity.getString(StringResources.connection_error_wait);
                    errorRetryCount++;
                }

                // Retry reloads the website after three seconds, on "stb" devices only.
                ErrorDialogs.showErrorDialog(activity, l_logLabel, title, l_messageText, () -> scheduleWebsiteReload(), () -> exitApp());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Portal hosts fall through to the default handling at the end. Any other host,
                // and the speedtest URL even on a portal host, is handled here.
                if(!isPortalHost(url) || (url.contains("tvservice.example/speedtest"))){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        url = url.replace("http://", "https://");
                    }
                    boolean manualProcess = false;
                    // A link without "://", such as mailto: or tel:, has nothing after the separator.
                    String[] urlSplit = url.contains("://") ? url.split("://") : new String[] { url, "" };

                    if (urlSplit[1].equals("com.android.settings") || (urlSplit[1].equals("com.android.tv.settings"))) {
                        try {
                            Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            activity.startActivity(intentSettings);
                        } catch (Exception e) { e.printStackTrace(); }
                        manualProcess = true;
                    }
                    else if(urlSplit[1].equals("launcher") || urlSplit[1].equals("com.example.homescreen") || (urlSplit[1].equals("com.example.tvhomescreen"))){
                        activity.moveTaskToBack(true);
                        manualProcess = true;
                    }
                    else if(urlSplit[1] != null && urlSplit[0].equals("launchapp")){
                        manualProcess = true;
                        activity.moveTaskToBack(true);
                        new Handler().postDelayed(new Runnable () {
                            @Override
                            public void run () {
                                try{launchApp(urlSplit[1]);}
                                catch (Exception e){}
                            }
                        }, 200);
                    }
                    else {
                        Logger.getInstance().debug(TAG, "shouldOverrideUrlLoading URL: "+ url +" WebSite: "+ website);
                        try {
                            Context context = view.getContext();
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            manualProcess = true;
                        }catch (Exception e){e.printStackTrace();}
                    }
                    // Returning true stops the WebView from loading the URL. When the ACTION_VIEW
                    // activity cannot start, manualProcess stays false and the WebView loads the
                    // link itself.
                    return manualProcess;

                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageDone(WebView l_view, String l_url) {
                // A finish for the URL that just failed keeps its error dialog. Any other URL
                // hides it and passes hideDialog an action that resets the retry count a second
                // later.
                if(!lastFailingUrl.equals(l_url)) {
                    ErrorDialogs.hideDialog(() -> resetRetryCountAfterDelay());
                }
                lastFailingUrl = "";
                if (loadingView != null) {
                    // Acting only while the loading view is still visible makes onReady and
                    // pendingAction run once, on the first finished page.
                    if(loadingView.getVisibility() == View.VISIBLE){
                        loadingView.setVisibility(View.GONE);
                        if (callback != null)
                            callback.onReady();
                        if(pendingAction != null)
                            pendingAction.run();
                    }
                }
            }
        });
    }

    /**
     * Ends the process when either the view or the website is missing.
     */
    public void reloadPortal() {
        Logger.getInstance().forceInfo(TAG, "apk reloadPortal -> after WebClientError");
        if (webView != null && website != null)
            webView.loadUrl(website);
        else {
            Logger.getInstance().forceError(TAG, "apk, after WebClientError missing WebView or website");
            System.exit(0);
        }
    }

    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        int sdkVersion = Build.VERSION.SDK_INT;
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (sdkVersion >= Build.VERSION_CODES.O) {
            // Marks the renderer important, with that priority waived while the WebView is not
            // visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
            settings.setSafeBrowsingEnabled(false);
        }

        settings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager cookieManager = CookieManager.getInstance();
        // On Lollipop and newer, third-party cookies are enabled and the store is flushed to disk;
        // older versions only enable cookies in general.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        } else cookieManager.setAcceptCookie(true);
    }

    private boolean isPortalHost(String url) {
        String host = Uri.parse(url).getHost();
        // Substring match on the host: any host containing domainFilter or the gateway host counts
        // as the portal. A URL without a host, such as mailto:, returns false.
        return host != null && (host.contains(domainFilter) || host.contains("gateway.portal.example"));
    }

    private static void exitOnNoInternet() {
        Logger.getInstance().forceInfo(TAG, "System. exit in no_internet_connection@errorDialog");
        System.exit(0);
    }

    private void bringOverlaysToFront() {
        // Raised in this order so overlayContainer ends up on top, with topContainer above the
        // WebView.
        if (webView != null)
            webView.bringToFront();
        if (topContainer != null)
            topContainer.bringToFront();
        if (overlayContainer != null)
            overlayContainer.bringToFront();
    }

    private void retryAfterNoInternet() {
        Logger.getInstance().forceInfo(TAG, "apk reloadPortal -> after no_internet_connection");
        checkConnectionAndLoad();
    }

    private void scheduleRetryAfterNetworkError() {
        // Three seconds later it runs checkConnectionAndLoad again, which may show the dialog
        // again and repeat the cycle.
        new Handler().postDelayed(() -> retryAfterNoInternet(), 3000);
    }

    /**
     * Labels for onReceivedError; ERROR_UNKNOWN and unlisted codes both give "unknown", which
     * makes the caller keep the original description.
     */
    private static String errorCodeToText(int errorCode) {
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                return "authentication";
            case WebViewClient.ERROR_BAD_URL:
                return "bad url";
            case WebViewClient.ERROR_CONNECT:
                return "connect";
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                return "failed ssl handshake";
            case WebViewClient.ERROR_FILE:
                return "file";
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                return "file not found";
            case WebViewClient.ERROR_HOST_LOOKUP:
                return "host lookup";
            case WebViewClient.ERROR_IO:
                return "input/output";
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                return "proxy authentication";
            case WebViewClient.ERROR_REDIRECT_LOOP:
                return "redirect loop";
            case WebViewClient.ERROR_TIMEOUT:
                return "timeout";
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                return "too many requests";
            case WebViewClient.ERROR_UNKNOWN:
            default:
                return "unknown";
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                return "unsupported auth scheme";
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                return "unsupported scheme";
        }
    }

    private void checkConnectionAndLoad() {
        // Nothing is loaded without an activity, since the connectivity service is fetched from
        // it.
        if (activity == null)
            return;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            String l_title = activity.getString(StringResources.no_internet_connection);
            String l_messageText = activity.getString(StringResources.you_must_be_connected);
            if ((SystemClock.uptimeMillis() - startTime) < 15000 || errorRetryCount < 10) {
                l_title = activity.getString(StringResources.connection_error_wait_title);
                l_messageText = activity.getString(StringResources.connection_error_wait);
                errorRetryCount++;
            }

            ErrorDialogs.showErrorDialog(activity, "no_internet_connection", l_title, l_messageText, () -> scheduleRetryAfterNetworkError(), () -> exitOnNoInternet());
        } else {
            // Closes any open error dialog before loading the website.
            ErrorDialogs.dismiss();
            webView.loadUrl(website);
        }
    }

    public void refreshOverlaysOnUi() {
        // Runs on the UI thread so callers on any thread can reorder the views.
        activity.runOnUiThread(() -> bringOverlaysToFront());
    }

	/**
	 * Returns true only for a back press within two seconds of the toast. A press while fullscreen
	 * video shows closes that video and returns false; any other press shows the message and
	 * returns false.
	 */
	public boolean handleBackPress(String message) 
	{ 
		if (toastShown)
			return true;
		if (fullscreenClient.isCustomViewShowing()) 
		{
			fullscreenClient.onHideCustomView();
			return false;
		} 
		else 
		{
			toastShown = true; 
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					toastShown = false;
				}		
			}, 2000);
		}		
		return false;
	}
	
	public void onStart() {
		Logger.getInstance().debug(TAG, "in RcWebViewWrapper onStart()");
		// Resumes the view and its JavaScript timers; pauseTimers in onStop applies to all
		// WebViews, and resumeTimers here undoes it.
		if (webView != null) {
			webView.onResume();
			webView.resumeTimers();
	        webView.requestFocus();
	        navigationHelper.enableImmersiveMode();
		}
	}

    public void onStop() {
        Logger.getInstance().debug(TAG, "in RcWebViewWrapper onStop()");
        // Hides any dialog with an action that resets errorRetryCount a second later, then pauses
        // the view and its timers.
        ErrorDialogs.hideDialog(() ->scheduleRetryResetAfterStop());
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    private void resetRetryCountAfterStop(){
        errorRetryCount = 0;
    }

    private void scheduleRetryResetAfterStop(){
        new Handler().postDelayed(() -> resetRetryCountAfterStop(), 1000);
    }

    public void reloadHome() {

        // Clearing lastFailingUrl lets the next finished page hide the error dialog, even when
        // that page is the URL that failed.
        lastFailingUrl = "";
        if (webView == null)
            return;

        Logger.getInstance().debug(TAG, "WebView reload Home");
        ErrorDialogs.dismiss();
        // The load is posted to the WebView's thread, so this method can be called from any
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(homeUrl);
            }
        });
    }
	
	public void launchApp(String l_domain)
	{
		DeviceUtils.launchPackage(activity.getApplicationContext(), l_domain);
	}

    /**
     * Used only for redirect loops in onReceivedError; while it is null, that path clears cache,
     * history and cookies instead.
     */
    public void setErrorUrl(String l_errorUrl) { errorUrl = l_errorUrl; }

	/**
	 * onReady is called when the first finished page hides the loading view.
	 */
	public void setCallback(VoidCallback l_callback){
        callback = l_callback;
    }
    public void setPendingAction(Runnable action){
        this.pendingAction = action;
    }

    public void setScrollbarVisible(boolean visible){
        if(webView != null)
            webView.setVerticalScrollBarEnabled(visible);
    }
}
