/*
 * Reports the pixel size available for playback. This is the full physical display size, replaced
 * on mobile devices by the WebView's current size. The width and height fields are public and can
 * be changed after measuring.
 */
package app.device;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

public final class ScreenSize {

    public int width;
    public int height;

    private ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSize measure(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the whole display without subtracting system bars.
        display.getRealMetrics(outMetrics);

        int width, height;
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;

        if (DeviceUtils.getDeviceType().equals("mobile")) {
            final View myView = DeviceUtils.getWebView();

            if (myView != null) {
                final int myWidth = myView.getWidth();
                final int myHeight = myView.getHeight();
                // Override default player dimensions
                if (myWidth > 0) {
                    // Each side is overridden separately, so a WebView not yet laid out reports 0
                    // and keeps the display value for that side.
                    width = myWidth;
                }
                if (myHeight > 0) {
                    height = myHeight;
                }
            }
        }

        return new ScreenSize(width, height);

    }
}
