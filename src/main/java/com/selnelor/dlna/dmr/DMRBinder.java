/*
 * Serves the IDMRServer binder interface by handing module lifecycle and naming to a DMRManager,
 * holding the client's registered player controller, and passing activity starts and broadcasts
 * through its Context. Failures from DMRManager reach callers only as a false return, and the
 * exception is discarded. The IDMRCallback handed out is shared by every DMRBinder in the process.
 */
package com.selnelor.dlna.dmr;

import android.content.Context;
import android.content.Intent;

import com.selnelor.dlna.util.CommonDef;

/**
 * 
 * DMR Binder实现IDMRServer接口，处理客户端的调用
 *
 */
public class DMRBinder extends IDMRServer.Stub {
    private static final String TAG = "DMRBinder";

    private Context context;

    private IDMRPlayerController mPlayerController;

    /**
     * Static, so the first DMRBinder constructed creates it, and getDMRCallback then returns that
     * same object on every instance.
     */
    private static IDMRCallback callback;

    private DMRManager dmrManager;

    public DMRBinder(Context context) {
        this.context = context;
        // Each binder gets its own DMRManager, built over whatever DMRNative.getInstance()
        // returns.
        dmrManager = new DMRManager(DMRNative.getInstance());
        if (callback == null) {
            callback = IDMRCallback.Stub.asInterface(new DMRCallback());
        }
    }

    /**
     *  创建DMR模块
     *
     */
    @Override
    public boolean create(String name) {
        // Any exception from create, including the not-initialised and already-running cases,
        // becomes false.
        try {
            dmrManager.create(context, name);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     *  销毁DMR模块
     *
     */
    @Override
    public boolean destroy() {
        try {
            dmrManager.destroy();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     *  设置device name
     *
     */
    @Override
    public void setName(String name) {
        dmrManager.setName(name);
    }

    /**
     *  获得 device call back interface
     *
     */
    @Override
    public IDMRCallback getDMRCallback() {
        return callback;
    }

    /**
     * 设置设备名
     *
     */
    @Override
    public boolean setDeviceName(String strInterface, String strName) {
        try {
            dmrManager.setDeviceName(strInterface, strName);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     *  注册客户端播放接口
     *
     */
    @Override
    public void registerPlayerController(IDMRPlayerController controller) {
        // Only one controller is kept, so a later registration replaces the earlier one.
        mPlayerController = controller;
    }

    /**
     * 注销客户端播放接口
     *
     */
    @Override
    public void unregisterPlayerController() {
        mPlayerController = null;
    }

    /**
     * 获产客户端播放接口对象
     *
     */
    @Override
    public IDMRPlayerController getDMRPlayerController() {
        // Null until a controller is registered, and null again after unregisterPlayerController.
        return mPlayerController;
    }

    /**
     * 启动客户端界面
     *
     */
    @Override
    public void startActivity(Intent intent) {
        // Null intents are dropped silently instead of being passed to the Context.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 发送广播
     *
     */
    @Override
    public void sendBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        CommonDef.sendBroadcastEx(context, intent);
    }

    /**
     * 发送sticky广播
     *
     */
    @Override
    public void sendStickyBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        CommonDef.sendStickyBroadcastEx(context, intent);
    }

    /**
     * 设置DLNA description路径
     *
     */
    @Override
    public void setDescriptionPath(String path) {
        dmrManager.setDescriptionPath(path);
    }
}
