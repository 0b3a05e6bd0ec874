package com.selnelor.dlna;

import android.content.Intent;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for CommonDef.sendStickyBroadcastEx: Robolectric keeps sticky broadcasts sent
 * with sendStickyBroadcast but drops those sent to a user (the activity manager is not here), so
 * the per-user form is kept the same way. Set for the DLNA tests by their robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStickyAsUser extends ShadowContextImpl {
    @Implementation
    protected void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        // The user handle is dropped, so the broadcast stays sticky for everyone.
        // registerReceiver(null, filter) can then return it.
        sendStickyBroadcast(intent);
    }
}
