package contract;

import android.webkit.ValueCallback;

/**
 * Bridge between native code and the page inside a WebView.
 */
public interface WebViewBridge {
    void loadUrl(String url);
    void sendEvent(String eventName, String args);
    String evaluateJavascript(String script, ValueCallback<String> callback);
    void dispatchEvent2(NamedValue event);


}
