/*
 * Replaces MediaPlayer's native invoke with a call on a MediaPlayerInvoke object held by the
 * shadow, so invoke requests and replies are handled inside the JVM.
 */
package com.cytetor.extlib.framework.media;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.selnelor.android.mediaplayer.MediaPlayerInvoke;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part: MediaPlayer.invoke's native call goes to the vendor player's stand-in. */
@Implements(MediaPlayer.class)
public class ShadowInvokeMediaPlayer extends ShadowMediaPlayer {
    /**
     * There is one per shadowed player, and tests fetch it with Shadow.extract to load data and
     * read back what invoke recorded.
     */
    public final MediaPlayerInvoke vendor = new MediaPlayerInvoke();

    @Implementation
    protected int native_invoke(Parcel request, Parcel reply) {
        // The vendor's return value becomes invoke's status.
        return vendor.invoke(request, reply);
    }
}
