/*
 * Drives the native DMR module through a DMRAbstractNative and turns its byte status codes into
 * Java exceptions for the binder and callback layers. create initialises the module, names it,
 * creates it on the adapter name from CommonDef and then listens for an activity-state broadcast;
 * destroy tears it down in the reverse order. Player events go out as ActionCode values through
 * one native state-notify call. When that broadcast names the CTS device-setup process, the
 * receiver calls destroy so the module stops during such tests.
 */
package com.selnelor.dlna.dmr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.selnelor.dlna.dmr.action.ActionCode;
import com.selnelor.dlna.exception.ApiCallFailException;
import com.selnelor.dlna.exception.DMXBusyException;
import com.selnelor.dlna.exception.ErrorReturnValue;
import com.selnelor.dlna.exception.ModuleAlreadyRunningException;
import com.selnelor.dlna.exception.ModuleNotInitException;
import com.selnelor.dlna.util.CommonDef;

public class DMRManager {
    private static final String TAG = "DMRManager";

    private static final String CTS_CLASS_NAME = "android.tests.getinfo.DeviceInfoActivity";

    private static final String CTS_ACTION = "android.ActivityState.CHANGE";

    private static final String CLASS_NAME = "currentClass";

    private static final String PROCESS_NAME = "currentProcess";

    private static final String CTS_PROCESS_NAME = "android.tests.devicesetup";

    /**
     * System property checked by create. When it reads "true", create returns at once and nothing
     * native is started or registered.
     */
    private static final String CTS_FLAG_STRING = "app.compatibility.enhancement";

    private DMRAbstractNative dmrNative;

    public DMRManager(DMRAbstractNative nativeInterface) {
        this.dmrNative = nativeInterface;
    }

    // 返回码：7 调用失败，8 忙，9 未初始化，10 已在运行，11 参数错误
    public void create(Context context, String deviceName)
            throws ApiCallFailException, ModuleAlreadyRunningException, ModuleNotInitException {
        String ctsType = SystemProperties.get(CTS_FLAG_STRING);
        if ("true".equals(ctsType)) {
            return;
        }

        // Init must succeed before naming and creation. Only the RET_FAIL code stops the method
        // here; any other code from init falls through.
        if (ErrorReturnValue.RET_FAIL == dmrNative.HI_DmrInit()) {
            throw new ApiCallFailException("call HI_DmrInit fail");
        }

        // The status of the name call is ignored, so a naming failure does not stop creation.
        dmrNative.HI_DmrSetName(deviceName);

        String adapterName = CommonDef.getCurrentAdapterName(context);
        // Checked against three codes in turn, and any other returned value is treated as success.
        byte result = dmrNative.HI_DmrCreate(adapterName);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_DmrCreate fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("DMR module is not initiallized");
        } else if (result == ErrorReturnValue.RET_EXIST) {
            throw new ModuleAlreadyRunningException("DMR module is already running");
        }

        // The receiver is registered only after every check above has passed, because each failure
        // throws before reaching this point.
        IntentFilter ctsFilter = new IntentFilter();
        ctsFilter.addAction(CTS_ACTION);
        context.registerReceiver(ctsReceiver, ctsFilter);
    }

    public void destroy() throws ApiCallFailException, DMXBusyException, ModuleNotInitException {
        // HI_DmrDestroy must come before HI_DmrDeInit. If destroy returns one of the three checked
        // codes, the method throws and deinit is never called.
        byte result = dmrNative.HI_DmrDestroy();
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_DmrCreate fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("DMR module is not initiallized");
        } else if (result == ErrorReturnValue.RET_INVALID_PARAM) {
            // An invalid-parameter code comes out as an unchecked IllegalArgumentException, not as
            // one of the declared exceptions.
            throw new IllegalArgumentException("HI_Destroy");
        }

        result = dmrNative.HI_DmrDeInit();
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_DmrCreate fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("DMR module is not initiallized");
        } else if (result == ErrorReturnValue.RET_DMC_BUSY) {
            // A busy code from deinit is reported as DMXBusyException; the fail and
            // not-initialised codes are handled as in the destroy step above.
            throw new DMXBusyException();
        }
    }

    public void setName(String name) {
        // Unlike create, this uses the reset call and returns nothing, so failures are not
        // reported.
        dmrNative.HI_DmrResetName(name);
    }

    public void setDeviceName(String strInterface, String strName) throws ApiCallFailException {
        byte result = dmrNative.HI_DmrSetDeviceName(strInterface, strName);
        System.out.println("UpnpSettingActivitycall setDeviceName by jni......");
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("HI_SetDeviceName");
        }
    }

    public void openNotify() throws ApiCallFailException, ModuleNotInitException {
        // The second argument carries event data. The open, play, pause and stop events send null,
        // and only seekNotify passes a value.
        byte result = dmrNative.HI_MediaPlayerStateNotify(ActionCode.EV_PLAY_OPEN.getValue(), null);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_MediaPlayerStateNotify fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("MediaPlayer module is not initiallized");
        }
    }

    public void playNotify() throws ApiCallFailException, ModuleNotInitException {
        byte result = dmrNative.HI_MediaPlayerStateNotify(ActionCode.EV_PLAY_PLAYing.getValue(), null);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_MediaPlayerStateNotify fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("MediaPlayer module is not initiallized");
        }
    }

    public void pauseNotify() throws ApiCallFailException, ModuleNotInitException {
        byte result = dmrNative.HI_MediaPlayerStateNotify(ActionCode.EV_PLAY_PAUSE.getValue(), null);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_MediaPlayerStateNotify fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("MediaPlayer module is not initiallized");
        }
    }

    public void stopNotify() throws ApiCallFailException, ModuleNotInitException {
        byte result = dmrNative.HI_MediaPlayerStateNotify(ActionCode.EV_PLAY_STOPPED.getValue(), null);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_MediaPlayerStateNotify fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("MediaPlayer module is not initiallized");
        }
    }

    public void seekNotify(int time) throws ApiCallFailException, ModuleNotInitException {
        // The seek time is turned into its decimal string, so 1500 gives "1500"; the unit is
        // whatever the caller used.
        byte result = dmrNative.HI_MediaPlayerStateNotify(ActionCode.EV_PLAY_SEEK.getValue(), time + "");
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("call HI_MediaPlayerStateNotify fail");
        } else if (result == ErrorReturnValue.RET_NOT_INITIALIZED) {
            throw new ModuleNotInitException("MediaPlayer module is not initiallized");
        }
    }

    /**
     * These three pass the event straight through, with no status to check.
     */
    public void openActivityNotify(int event) {
        dmrNative.openActivityNotify(event);
    }

    public void openningActivityNotify(int event) {
        dmrNative.openningActivityNotify(event);
    }

    public void destroyActivityNotify(int event) {
        dmrNative.destroyActivityNotify(event);
    }

    public void setDescriptionPath(String path) {
        dmrNative.HI_DmrSetDescriptionPath(path);
    }

    public void setProcValue(String key, String paraName, String paraValue) throws ApiCallFailException {
        byte result = dmrNative.HI_DmrSetProcValue(key, paraName, paraValue);
        if (result == ErrorReturnValue.RET_FAIL) {
            throw new ApiCallFailException("HI_DmrSetProcValue");
        }
    }

    /*
     * 
     * CTS测试注册消息，在CTS测试时，需要把UPnp停掉
     */
    private final BroadcastReceiver ctsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CTS_ACTION)) {
                // The extras are read as Strings, and only the process name decides whether to
                // act.
                String processName = (String) intent.getExtra(PROCESS_NAME);
                String className = (String) intent.getExtra(CLASS_NAME);

                if (CTS_PROCESS_NAME.equals(processName)) {
                    try {
                        // Called on this receiver's own DMRManager, so its native interface is
                        // torn down. Exceptions are discarded so the receiver never throws.
                        destroy();
                    } catch (Exception e) {
                        // 销毁失败时忽略
                    }
                }
            }
        }
    };
}
