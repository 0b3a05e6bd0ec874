/*
 * Declares how errors, named events, script evaluation and NamedValue events reach a web view.
 */
package contract;

import android.webkit.ValueCallback;

public interface WebViewBridge {
    void sendError(String message);
    void sendEvent(String eventName, String args);
    String evaluateJavascript(String script, ValueCallback<String> callback);
    void dispatchEvent(NamedValue event);


}
