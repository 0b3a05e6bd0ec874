// Stand-in for the device's extension service "com.cytetor.hyextservice" (device software, not
// here): a bound service that answers IHyExtService. It keeps the params set on it, sets system
// properties, answers a call label with what a run hands it for that label (-1 / null for a label
// it was not handed) and sends a run's events to the listener the client set.
package com.cytetor.hyextservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.cytetor.extlib.extapi.IHyExtEventListener;
import com.cytetor.extlib.extapi.IHyExtService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public class HyExtService extends Service {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, ToIntFunction<String>> intCalls = new HashMap<>();
    private final Map<String, Function<String, String>> strCalls = new HashMap<>();
    private IHyExtEventListener listener;

    private final IHyExtService.Stub binder = new IHyExtService.Stub() {
        @Override
        public boolean setParam(String key, String value) {
            params.put(key, value);
            return true;
        }

        @Override
        public String getParam(String key) {
            return params.get(key);
        }

        @Override
        public String HyExtCallStr(String label, String param) {
            Function<String, String> call = strCalls.get(label);
            return call == null ? null : call.apply(param);
        }

        @Override
        public int HyExtCallInt(String label, String param) {
            ToIntFunction<String> call = intCalls.get(label);
            return call == null ? -1 : call.applyAsInt(param);
        }

        @Override
        public boolean setHyExtEventListener(IHyExtEventListener l) {
            listener = l;
            return true;
        }

        @Override
        public boolean setSystemProperty(String key, String value) {
            SystemProperties.set(key, value);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void answerInt(String label, ToIntFunction<String> call) {
        intCalls.put(label, call);
    }

    public void answerStr(String label, Function<String, String> call) {
        strCalls.put(label, call);
    }

    /** Sends an event to the client's listener; the listener's answer, or -1 without one. */
    public int sendEvent(int msgID, String str) throws RemoteException {
        return listener == null ? -1 : listener.onHyExtEvent(msgID, str);
    }
}
