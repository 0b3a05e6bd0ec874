package session;

import android.content.Context;

import contract.WebViewBridge;
import events.AppLifecycleEvent;

/**
 * The app's session with the page: it is handed the elapsed time that DeviceUtils keeps and tells
 * the page to reset its timers to it.
 */
public class CoreSession {
    private final WebViewBridge bridge;

    public CoreSession(Context context, WebViewBridge bridge) {
        this.bridge = bridge;
    }

    public void updateElapsedTime(long elapsed) {
        // String.valueOf writes ASCII digits whatever the locale, with a leading minus for a
        // negative value.
        bridge.sendEvent(AppLifecycleEvent.RESET_TIMERS.getValue(), String.valueOf(elapsed));
    }
}
