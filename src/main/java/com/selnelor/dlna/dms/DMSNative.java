/*
 * Binds DMSAbstractNative to JNI methods in the dms_jni library, which is loaded once when the
 * class initializes, and hands out one shared instance through getInstance.
 */
package com.selnelor.dlna.dms;

public class DMSNative implements DMSAbstractNative {
	public static final int RET_OK = 0;
	
	public static final int MEDIA_SERVER_DO_NOTHING = 0xff;
	
	/**
	 * The four operation codes after DO_NOTHING run consecutively from 0x100 to 0x103, while
	 * SETTING_RESULT_OK sits apart at 0x200.
	 */
	public static final int MEDIA_SERVER_START = 0x100;
	
	public static final int MEDIA_SERVER_STOP = 0x101;
	
	public static final int MEDIA_SERVER_SET_FRIEND_NAME = 0x102;
	
	public static final int MEDIA_SERVER_SET_SHARE_FOLDER = 0x103;
	
	public static final int SETTING_RESULT_OK = 0x200;
	
	// key for the device friend name
	public static final String DMS_KEY_DEVICE_NAME = "deviceName";

	// key for share path
	public static final String DMS_KEY_SHARE_PATH = "folderPath";

	public static String MEDIA_SERVER_OP = "operation";

	public static final String ACTIVITY_CONTEXT = "context";

	private static final String TAG = "DMSNative";

	static {
		System.loadLibrary("dms_jni");
	}
	
	private static DMSNative instance;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls, so every
	 * DMSManager built through DMSBinder shares it.
	 */
	public static DMSNative getInstance(){
		if (instance==null) {
			instance=new DMSNative();
		}
		return instance;
	}

	@Override
	public native byte HI_DmsAddShareDir(String path, String name);

	@Override
	public native byte HI_DmsCreate(String iface, String deviceName,
			String serviceType);

	@Override
	public native byte HI_DmsDeInit();

	@Override
	public native byte HI_DmsDelShareDir(String path, String name);

	@Override
	public native byte HI_DmsDestroy();

	@Override
	public native byte HI_DmsInit();

	@Override
	public native void HI_DmsSetDescriptionPath(String path);

	@Override
	public native byte HI_DmsSetDeviceName(String deviceName, String context);

}
