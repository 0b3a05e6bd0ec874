package com.selnelor.dlna.dmp;

/**
 * DMP JNI interface: the native stack finds the media servers on the network and searches their
 * content.
 */
public class DMPNative {
	private static final String TAG = "DMPNative";

	static {
		// Loads when the class is first used. If the library is missing, that use fails with
		// UnsatisfiedLinkError and later uses with NoClassDefFoundError.
		System.loadLibrary("dmp_jni");
	}

	private static DMPNative instance;

	public static DMPNative getInstance() {
		if (instance == null) {
			instance = new DMPNative();
		}
		return instance;
	}

	/**
	 * The devices found, as UTF-8 XML: one "dev" element (UUID, name, type) per device, with no
	 * root element.
	 */
	public native byte[] HI_DmpGetDeviceList2();

	/**
	 * One page of the children of an object of a device, as a "rootmedia" element of "item"
	 * elements; null when the device or the object is not found.
	 */
	public native String HI_DmpObjectSearchByUUID(String UUID, String objectId,
			short offset, short count, char flag1, char flag2);
}
