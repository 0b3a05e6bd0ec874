/*
 * Shows a fullscreen view handed over by the WebView inside one container while hiding a second
 * container, and reverses this when the view is dismissed. The customView field is the only record
 * of whether fullscreen is active: onShowCustomView sets it and onHideCustomView clears it.
 * Geolocation prompts are answered at once with no permission granted and nothing retained.
 */
package app.webbridge;

import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

class FullscreenChromeClient extends WebChromeClient
{
    private View customView;
    private CustomViewCallback customViewCallback;
    private FrameLayout contentContainer;
    private FrameLayout mainContainer;

    public FullscreenChromeClient(FrameLayout container, FrameLayout mainView)
    {
        contentContainer = container;
        mainContainer = mainView;
    }

    public boolean isCustomViewShowing()
    {
        return (customView != null);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
        callback.invoke(origin, false, false);
    }

    @Override
    public void onHideCustomView()
    {
        // A second hide call, or a hide before any show, does nothing.
        if (customView == null)
            return;

        mainContainer.setVisibility(View.VISIBLE);
        customView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        contentContainer.removeView(customView);

        // The callback is skipped when its class name contains ".chromium.", so only other
        // callback implementations are told that the view was hidden.
        if ((customViewCallback != null) &&
                !customViewCallback.getClass().getName().contains(".chromium."))
        {
            customViewCallback.onCustomViewHidden();
        }

        customView = null;
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        customViewCallback = callback;
        contentContainer.addView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        customView = view;
        mainContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.bringToFront();
        super.onShowCustomView(view, callback);
    }
}
