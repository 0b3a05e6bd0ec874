/*
 * Keeps the system UI hidden over a WebView-based screen by reapplying one fixed visibility flag
 * set. The flags are reapplied whenever the user touches the WebView or the fullscreen flag is
 * cleared. The constructor picks the flag set, applies it at once and registers both triggers.
 */
package app.device;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class ImmersiveModeController {
    private Handler handler;
    private View contentView;
    private int uiFlags;

    public ImmersiveModeController(final WebView view, final View contentView) {
        // Known set-top boxes get a different flag set than other devices.
        uiFlags = DeviceUtils.isKnownSetTopBox() ? 1798 : 5894;
        this.contentView = contentView;
        this.handler = new Handler();
        enableImmersiveMode();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                hideSystemUi();
                view.performClick();

                // Returning false leaves the touch unconsumed, so the WebView still handles it.
                return false;
            }
        });
    }

    private void hideSystemUi() {
        applyUiFlags();
    }

    private void applyUiFlags() {
        contentView.setSystemUiVisibility(uiFlags);
    }

    public void enableImmersiveMode() {
        hideSystemUi();
        contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(final int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideSystemUi();
                }
            }
        });
    }
}
