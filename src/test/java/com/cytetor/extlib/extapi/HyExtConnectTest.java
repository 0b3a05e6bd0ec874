/*
 * Checks the client side of the extension-service binding under Robolectric. A helper binds
 * through HyExtConnect, drains the main looper so onConnected runs, and returns the API that the
 * callback stored in a field. The first test puts an in-process HyExtService behind a binder that
 * can only be reached by transact and gives the service canned answers. It then drives named
 * calls, parameters, a system property and an event listener through the connected API. The second
 * test binds with no service registered and expects a call to throw a NullPointerException that
 * asks for a reconnect.
 */
package com.cytetor.extlib.extapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.cytetor.hyextservice.HyExtService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HyExtConnectTest {
    /**
     * Set by the anonymous listener in connect(). It is a field rather than a local because the
     * callback has to assign it.
     */
    private HyExtAPI api;

    /**
     * Returns whatever onConnected delivered while the looper was drained, or null if the callback
     * never ran.
     */
    private HyExtAPI connect() {
        HyExtConnect.connectService(RuntimeEnvironment.getApplication(), new HyExtConnectListener() {
            @Override
            public void onConnected(ComponentName name, HyExtAPI connected) {
                api = connected;
            }

            @Override
            public void onDisconnected(ComponentName name) {
            }
        });
        // Binding callbacks are posted to the main looper, so without this idle onConnected has
        // not run yet and api is still null.
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    @Test
    public void connectsToTheServiceAndCallsItThroughParcels() throws Exception {
        // setupService takes the service through its creation lifecycle, and onBind(null) then
        // yields its own binder.
        HyExtService service = Robolectric.setupService(HyExtService.class);
        IBinder local = service.onBind(null);
        // On a device the service runs in its own process: its binder is reached only by transact.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Code, data, reply and flags are passed on unchanged. This binder has no attached
                // interface, so the client cannot cast it to the service and must marshal every
                // call into parcels.
                return local.transact(code, data, reply, flags);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder only to a bind intent matching this one, so the action and
        // package have to agree with the intent the connect code uses.
        Intent bind = new Intent("com.cytetor.hyextservice").setPackage("com.cytetor.hyextservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.cytetor.hyextservice", HyExtService.class.getName()), remote);
        // Named handlers the service runs for incoming calls: "double" parses its argument, so
        // calling it with "21" gives 42.
        service.answerInt("double", p -> 2 * Integer.parseInt(p));
        service.answerStr("quote", p -> "<" + p + ">");
        List<String> events = new ArrayList<>();

        HyExtAPI api = connect();

        assertEquals(42, api.HyExtCallInt("double", "21"));
        // A call name with no handler comes back as -1.
        assertEquals(-1, api.HyExtCallInt("unknown", "21"));
        assertEquals("<hi>", api.HyExtCallStr("quote", "hi"));
        // An unset parameter reads as null, and after setParam the stored value reads back.
        assertNull(api.getParam("mode"));
        assertTrue(api.setParam("mode", "hotel"));
        assertEquals("hotel", api.getParam("mode"));
        assertTrue(api.setSystemProperty("persist.sys.hyext", "on"));
        // The property is set on the service side and read back here through SystemProperties,
        // which Robolectric keeps inside the test process.
        assertEquals("on", SystemProperties.get("persist.sys.hyext"));
        // The listener crosses the binder as well, so the service's sendEvent reaches it and
        // returns the listener's value, 7 here.
        assertTrue(api.setHyExtEventListener(new HyExtEventListener() {
            @Override
            public int onHyExtEvent(int msgID, String str) {
                events.add(msgID + " " + str);
                return 7;
            }
        }));
        assertEquals(7, service.sendEvent(3, "standby"));
        assertEquals(Arrays.asList("3 standby"), events);
    }

    @Test
    public void callsWithoutABoundServiceAskToConnectAgain() throws Exception {
        // No binder is registered for the service intent in this test.
        HyExtAPI api = connect();

        try {
            api.getParam("mode");
            fail();
        } catch (NullPointerException e) {
            // The exact message text is compared, so rewording it breaks this test.
            assertEquals("service is null, please connect service again", e.getMessage());
        }
    }
}
