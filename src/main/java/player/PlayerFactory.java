/*
 * Chooses and builds a PlayerController implementation for an Activity and the ViewGroup that
 * holds its view. createPlayer picks by device manufacturer and model. createPlayerWithType picks
 * by an int type code and falls back to createPlayer for any code other than 1 to 4.
 */
package player;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import app.video.DvbPlayer;
import app.video.ExoPlayerWrapper;
import app.video.RcMediaPlayer;
import app.video.VideoViewPlayer;
import app.webbridge.JsEventDispatcher;
import contract.PlayerController;

public abstract class PlayerFactory {
    /**
     * Only a device that is both SelneLor and model a312 gets RcMediaPlayer; the check ignores
     * case but needs exact equality. Every other device gets ExoPlayerWrapper.
     */
    public static PlayerController createPlayer(Activity context, ViewGroup parent) {
        if(Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312")) return new RcMediaPlayer(context, parent);
        else return new ExoPlayerWrapper(context, parent);
    }

    /**
     * Creates a player based on playback type.
     */
    public static PlayerController createPlayerWithType(Activity context, ViewGroup parent, JsEventDispatcher dispatcher, int type, String drmScheme, String licenseUrl) {

        // Only type 1 uses drmScheme and licenseUrl; types 2 to 4 ignore them and the dispatcher.
        switch (type) {
            case 1:
                // The dispatcher is passed to ExoPlayerWrapper only when it is non-null; otherwise
                // the two-argument constructor is used. Both paths call configureDrm with an empty
                // first argument.
                if(dispatcher != null) {
                    ExoPlayerWrapper exoPlayerWrapper = new ExoPlayerWrapper(context, parent, dispatcher);
                    exoPlayerWrapper.configureDrm("",drmScheme, licenseUrl);
                    return exoPlayerWrapper;
                } else {
                    ExoPlayerWrapper exoPlayerWrapper = new ExoPlayerWrapper(context, parent);
                    exoPlayerWrapper.configureDrm("",drmScheme, licenseUrl);
                    return exoPlayerWrapper;
                }

            case 2: return new RcMediaPlayer(context, parent);

            case 3: return new VideoViewPlayer(context, parent);

            case 4: return new DvbPlayer(context, parent);
            // For example, type 0 or 5 lands here: the device check then chooses between
            // RcMediaPlayer and ExoPlayerWrapper, and the DRM arguments and dispatcher are
            // dropped.
            default:
                return createPlayer(context, parent);
        }

    }
}
