/*
 * Declares the native operations that DMRManager calls: module lifecycle, naming, description
 * path, player state events, activity events and process values. Most of them return a byte status
 * code, which DMRManager checks in some calls.
 */
package com.selnelor.dlna.dmr;

/**
 * 
 * DMR JNI interface
 *
 */
public interface DMRAbstractNative {
    public byte HI_DmrInit();

    public void HI_DmrSetDescriptionPath(String path);

    public byte HI_DmrSetName(String name);

    public byte HI_DmrResetName(String name);

    public byte HI_DmrCreate(String adapterName);

    public byte HI_DmrSetDeviceName(String strInterface, String strName);

    public byte HI_DmrDestroy();

    public byte HI_DmrDeInit();

    public byte HI_MediaPlayerStateNotify(byte event, String value);

    public void destroyActivityNotify(int event);

    public void openActivityNotify(int event);

    public void openningActivityNotify(int event);

    public byte HI_DmrSetProcValue(String key, String paraName, String paraValue);
}
