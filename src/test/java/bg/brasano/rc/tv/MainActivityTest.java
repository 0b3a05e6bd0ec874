/*
 * Checks a cold start under Robolectric: the package's launch intent must resolve to MainActivity,
 * which then loads the production portal URL behind a visible splash view and registers the
 * "rcPlayer" JavaScript bridge. Once the WebView client reports the page finished and the main
 * looper runs, the splash is hidden and the page gets an 'onPageFinished' event.
 */
package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.device.DeviceUtils;
import bg.brasano.rimex.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsThePortalAndTellsThePageWhenItHasLoaded() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ReflectionHelpers.setStaticField(DeviceUtils.class, "commandReceiver", null); // a new process

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch)
                .create().start().resume().visible().get();
        WebView webView = activity.findViewById(R.id.webview);
        View splash = activity.findViewById(R.id.loadingView);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("https://provision.tv.example/bb/prod", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(shadow.getJavascriptInterface("rcPlayer"));

        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // Idling the main looper runs whatever the page-finished callback posted, so the splash
        // check below sees its result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, splash.getVisibility());
        // The event travels as a javascript: URL, so it replaces the portal URL as the last loaded
        // one.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadow.getLastLoadedUrl().contains("'onPageFinished'"));
    }
}
