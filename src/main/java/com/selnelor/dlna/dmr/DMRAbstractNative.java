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

    public byte HI_DmrCreate(String name);

    public byte HI_DmrSetDeviceName(String strInterface, String strName);

    public byte HI_DmrDestroy();

    public byte HI_DmrDeInit();

    public byte HI_MediaPlayerStateNotify(byte event, String value);

    public void destroyActivityNotify(int i);

    public void openActivityNotify(int i);

    public void openningActivityNotify(int i);

    public byte HI_DmrSetProcValue(String key, String paraName, String paraValus);
}
