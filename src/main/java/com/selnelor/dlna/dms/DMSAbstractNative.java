/*
 * Declares the native media-server operations DMSManager calls; all of them except the
 * description-path setter return a byte status code.
 */
package com.selnelor.dlna.dms;

public interface DMSAbstractNative {

	byte HI_DmsAddShareDir(String path, String name);

	byte HI_DmsCreate(String iface, String deviceName,
			String serviceType);

	byte HI_DmsDeInit();

	byte HI_DmsDelShareDir(String path, String name);

	byte HI_DmsDestroy();

	byte HI_DmsInit();

	void HI_DmsSetDescriptionPath(String path);

	byte HI_DmsSetDeviceName(String deviceName,String context);
}
