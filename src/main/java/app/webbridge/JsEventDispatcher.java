/*
 * Turns native events into JavaScript DOM events fired on the page's window. It fills in a script
 * template and loads the result as a javascript: URL on the WebView's own thread. Nothing is sent
 * until onReady sets the ready flag, and events that arrive earlier are dropped, not queued. There
 * are three templates: a plain event named by a string, a CustomEvent carrying a string detail,
 * and a key event whose detail holds a key name and code. evaluateJavascript is a separate path
 * that runs any script with an optional result callback.
 */
package app.webbridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import contract.NamedValue;
import contract.VoidCallback;
import contract.WebViewBridge;
import events.AppLifecycleEvent;
import events.RemoteKey;
import logging.Logger;

public class JsEventDispatcher implements WebViewBridge, VoidCallback {

    private final String logTag = getClass().getSimpleName();

    protected final String javascriptPrefix = "javascript:";

    /**
     * Both %s slots receive the same event name; the else branch builds a plain Event when
     * document.createEvent is unavailable.
     */
    private final String customEventScript = "(function() {" +
                    " var customEvent;" +
                    " if (document.createEvent) {" +
                        " customEvent = document.createEvent('Event');" +
                        " customEvent.initEvent('%s', false, true);" +
                    " } else {" +
                        " customEvent = new Event('%s');" +
                    " }" +
                    " window.dispatchEvent(customEvent);" +
                " }());" ;

    private final String errorEventName = "androidError" ;

    private final String eventDataScript = "(function() { var customEvent," +
            " eventType = '%s', eventData = '%s';" +
            " if (document.createEvent) {" +
            " customEvent = document.createEvent('CustomEvent');" +
            " customEvent.initCustomEvent(eventType, false, true, eventData);" +
            " } else {" +
            " customEvent = new Event(eventType, eventData);" +
            " }" +
            " window.dispatchEvent(customEvent);" +
            " }());";

    private final String keyDownEventName = "androidKeyDown" ;

    /**
     * Filled in the order event name, key name, integer key code; the detail object becomes {
     * keyName: name, keyCode: code }.
     */
    private final String keyEventScript = "(function() { var customEvent," +
            " eventType = '%s'," +
            " eventData = { keyName: '%s', keyCode: %d };" +
            " if (document.createEvent) {" +
            " customEvent = document.createEvent('CustomEvent');" +
            " customEvent.initCustomEvent(eventType, false, true, eventData);" +
            " } else {" +
            " customEvent = new Event(eventType, eventData);" +
            " }" +
            " window.dispatchEvent(customEvent);" +
            " }());";

    protected WebView webView;

    /**
     * False until onReady; sendEvent, dispatchKeyEvent and dispatchSimpleEvent return without
     * sending while it is false.
     */
    protected boolean ready;

    public JsEventDispatcher(WebView webView) {
        this.webView = webView;
        this.ready = false;
    }

    @Override
    public void sendError(String message){
        sendEvent(errorEventName, message);
    }

    @Override
    public void sendEvent(String event, String value) {
        String script = javascriptPrefix + String.format(eventDataScript, escapeJsString(event), escapeJsString(value));
        if (!ready)
            return;
        Logger.getInstance().debug(logTag, "dispatchEvent(" + event + "): " + value);
        runScript(script);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        if (text == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null input stays null, and
        // String.format then writes the word null into the script.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public String evaluateJavascript(final String script, final ValueCallback callback) {
        // A null callback is replaced by a no-op one. In both cases the script runs on the
        // WebView's thread via post, and the method always returns null, so any result arrives
        // only through the callback.
        if (callback == null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ValueCallback<String> valueCallback = new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    };
                    webView.evaluateJavascript(script, valueCallback);
                }
            });
        }
        else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, callback);
                }
            });
        }
        return null;
    }

    @Override
    public void dispatchEvent(NamedValue event)
    {
        // Only getValue() is used, and it becomes the DOM event name.
        dispatchSimpleEvent(event.getValue());
    }

    @Override
    public void onReady(){
        ready = true;
        // Sets ready first so that this page-finished event passes the check in
        // dispatchSimpleEvent.
        dispatchEvent(AppLifecycleEvent.ON_PAGE_FINISHED);
    }

    protected void runScript(final String script) {
        webView.post(new Runnable(){
            @Override
            public void run() {
                // Loading a javascript: URL runs the script in the current page; posting keeps the
                // call on the view's thread whatever thread called runScript.
                webView.loadUrl(script);
            }
        });
    }

    /**
     * Static, so the play/pause debounce is shared by every dispatcher instance.
     */
    static long lastEventTime = 0;
    static RemoteKey lastEvent = null;
    public void dispatchPlayerEvent(RemoteKey key)
    {
        // a repeated play/pause within one second is not dispatched again
        boolean duplicatePlayPause = ((lastEvent != null && lastEventTime != 0)
                && (lastEvent.equals(RemoteKey.MEDIA_PLAY_PAUSE) && lastEvent.equals(key))
                && ((System.currentTimeMillis() - lastEventTime) < 1000));

        // Example: play/pause at 1000 ms and again at 1600 ms gives a gap of 600 < 1000, so the
        // second is dropped. The time is still updated below, so a key repeated every 600 ms keeps
        // being dropped until a gap of a second or more.
        if( !duplicatePlayPause ) {
            dispatchKeyEvent(key.getValue(), key.getCode());
        }
        lastEvent = key;
        lastEventTime = System.currentTimeMillis();
    }


    private void dispatchKeyEvent(String keyName, int keyCode) {
        if (!ready)
            return;
        Logger.getInstance().debug(logTag, "dispatchEvent(" + keyName + ", " + keyCode + ")");
        runScript(javascriptPrefix + String.format(keyEventScript,
                keyDownEventName, keyName, keyCode));
    }

    public void dispatchSimpleEvent(String userData)
    {
        if (!ready)
            return;
        Logger.getInstance().debug(logTag, "dispatchEvent(" + userData + ")");
        runScript(javascriptPrefix + String.format(customEventScript, userData, userData));
    }
}
