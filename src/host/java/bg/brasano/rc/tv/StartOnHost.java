/*
 * Starts one app activity under Robolectric and prints what it set up. The activity comes from the
 * "activity" system property. MainActivity is reached through the package's launch intent, and any
 * other name is taken as a class in bg.brasano.rc.tv. The activity is driven through create,
 * start, resume and visible, and the main looper is drained. The run then reads the WebView's
 * shadow for the last loaded URL and the "rcPlayer" JavaScript interface, and asks PlayerManager
 * for its player.
 */
package bg.brasano.rc.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.video.PlayerManager;
import bg.brasano.rimex.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts one of the app's activities on its host, Robolectric, as a device would (create, start,
 * resume) and prints what the app did. Run by the README's start command:
 * mvn -q test -Dtest=StartOnHost [-Dactivity=TvActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class StartOnHost {

    @Test
    public void start() throws Exception {
        // Without -Dactivity the run falls back to "MainActivity".
        String name = System.getProperty("activity", "MainActivity");
        Intent intent;
        if (name.equals("MainActivity")) {
            // For the default name, the class built below is whatever component the launch intent
            // names, not a class looked up by the name.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // Class.forName throws ClassNotFoundException for a name with no class in this
            // package, so the run fails before any activity starts.
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("bg.brasano.rc.tv." + name));
        }
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .create().start().resume().visible().get();
        // Runs the tasks the lifecycle posted to the main looper, so the state printed below
        // includes their effects.
        shadowOf(Looper.getMainLooper()).idle();

        // The activity's layout must contain R.id.webview for the shadow lookup that follows.
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("Started:        " + activity.getClass().getName());
        System.out.println("Loaded URL:     " + shadow.getLastLoadedUrl());
        System.out.println("JS interface:   rcPlayer -> " + shadow.getJavascriptInterface("rcPlayer"));
        System.out.println("Player created: " + PlayerManager.getOrCreatePlayer(false).getPlayerName()
                + " (type " + PlayerManager.getOrCreatePlayer(false).getPlayerType() + ")");
    }
}
