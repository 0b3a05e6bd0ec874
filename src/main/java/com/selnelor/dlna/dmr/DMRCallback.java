/*
 * Receives player state reports from the client and forwards open, play, pause, stop, seek and
 * activity events, plus process values, to the native layer through its own DMRManager. Every
 * forwarding method catches any exception and returns quietly, so the client never learns whether
 * the native call failed. The current and total play times are only stored here for later reads,
 * and no method here sends them on.
 */
package com.selnelor.dlna.dmr;

/**
 * 
 * DMR Callback接口的实现，处理客户端的回调
 *
 */
public class DMRCallback extends IDMRCallback.Stub {
    private static final String TAG = "DMRCallback";

    private DMRManager dmrManager;

    /**
     * Written by setAllTime and read by getAllTime. It starts at 0 and keeps whatever unit the
     * caller uses.
     */
    private int allTime;

    private int curTime;

    public DMRCallback() {
        dmrManager = new DMRManager(DMRNative.getInstance());
    }

    /**
     * 
     * 通知打开
     */
    @Override
    public void openNotify() {
        try {
            dmrManager.openNotify();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 
     * 通知播放
     */
    @Override
    public void playNotify() {
        try {
            dmrManager.playNotify();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 
     * 通知暂停
     */
    @Override
    public void pauseNotify() {
        try {
            dmrManager.pauseNotify();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 
     * 通知停止
     */
    @Override
    public void stopNotify() {
        try {
            dmrManager.stopNotify();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 
     * 通知进行seek
     */
    @Override
    public void seekNotify(int time) {
        // The time reaches the native call as its decimal string, so 90 becomes "90".
        try {
            dmrManager.seekNotify(time);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 
     * 设置当前播放位置
     */
    @Override
    public void setCurTime(int time) {
        // Stored without checks, so negative or out-of-range values are kept as given.
        this.curTime = time;
    }

    /**
     * 
     * 获得当前播放位置
     */
    @Override
    public int getCurTime() {
        return curTime;
    }

    /**
     * 
     * 设置所有播放时间
     */
    @Override
    public void setAllTime(int time) {
        this.allTime = time;
    }

    /**
     * 
     * 获得所有播放时间
     */
    @Override
    public int getAllTime() {
        return allTime;
    }

    /**
     * 通知打开Video Activity
     */
    @Override
    public void openActivityNotify(int event) {
        // Unlike the state notifies, DMRManager's activity methods declare no checked exceptions,
        // so this catch only sees runtime failures.
        try {
            dmrManager.openActivityNotify(event);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 通知打开缓冲中Video Activity
     */
    @Override
    public void openningActivityNotify(int event) {
        try {
            dmrManager.openningActivityNotify(event);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 通知关闭Video Activity
     */
    @Override
    public void destroyActivityNotify(int event) {
        try {
            dmrManager.destroyActivityNotify(event);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 设置Process属性
     */
    @Override
    public void setProcValue(String key, String paraName, String paraValue) {
        try {
            dmrManager.setProcValue(key, paraName, paraValue);
        } catch (Exception e) {
            return;
        }
    }
}
