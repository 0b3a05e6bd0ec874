package com.selnelor.dlna.dmp;

/**
 * DMP manager: asks the native stack for the media servers and their files. The answers are XML
 * that DeviceHandler and FileHandler parse.
 */
public class DMPManager {
	private static final String TAG = "DMPManager";

	private DMPNative dmpNative;

	public DMPManager(DMPNative dmpNative) {
		this.dmpNative = dmpNative;
	}

	/**
	 * The native stack's XML bytes are returned undecoded. The caller decodes them as UTF-8.
	 */
	public byte[] getDeviceList() {
		return dmpNative.HI_DmpGetDeviceList2();
	}

	/**
	 * objectId "0" is the root container of the device; count 0 asks for all children from offset
	 * on. Every caller passes both flags as 0.
	 */
	public String objectSearchByUUID(String UUID, String objectId, short offset,
			short count, char flag1, char flag2) {
		// Offset and count are shorts, so paging cannot reach past 32767.
		return dmpNative.HI_DmpObjectSearchByUUID(UUID, objectId, offset, count,
				flag1, flag2);
	}
}
