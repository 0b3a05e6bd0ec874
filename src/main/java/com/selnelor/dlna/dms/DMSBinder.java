/*
 * Exposes the media server over Binder IPC by turning DMSManager's status codes and exceptions
 * into booleans for remote callers. Each call forwards to one DMSManager built around the
 * DMSNative singleton, and every checked exception is swallowed, so the caller only ever sees
 * false.
 */
package com.selnelor.dlna.dms;

import android.content.Context;

import com.selnelor.dlna.exception.ApiCallFailException;
import com.selnelor.dlna.exception.DMXBusyException;
import com.selnelor.dlna.exception.ErrorReturnValue;
import com.selnelor.dlna.exception.ModuleAlreadyRunningException;
import com.selnelor.dlna.exception.ModuleNotInitException;

public class DMSBinder extends IDMSServer.Stub {

    private static final String TAG = "DMSBinder";

    private DMSManager dmsManager;

    private Context context;

    public DMSBinder(Context context){
    	dmsManager=new DMSManager(DMSNative.getInstance());
    	this.context=context;
    }
	
	@Override
	public boolean addShareDir(String path, String name) {
		// Succeeds only when the native call returns RET_OK; any other non-failure code also
		// yields false.
		try {
			if (dmsManager.addShareDir(path, name) == ErrorReturnValue.RET_OK) {
				return true;
			}
		} catch (ApiCallFailException e) {
			
		}
		return false;
	}

	@Override
	public boolean create(String lpDeviceName, String lpService) {
		try {
			  // Also returns true when DMSManager skips creation because the compatibility
			  // property is set, since that path throws nothing.
			  dmsManager.create(context,lpDeviceName, lpService);
			  return true;
		} catch (ApiCallFailException e) {

		} catch (ModuleNotInitException e) {

		} catch (ModuleAlreadyRunningException e) {

		}
		return false;
	}

	@Override
	public boolean delShareDir(String path, String name) {
		try {
			// Unlike addShareDir, any status other than RET_FAIL counts as success here.
			dmsManager.delShareDir(path, name);
			return true;
		} catch (ApiCallFailException e) {

		}
		return false;
	}

	@Override
	public boolean destroy() {
		try {
			dmsManager.destroy();
			return true;
		} catch (ApiCallFailException e) {

		} catch (DMXBusyException e) {

		} catch (ModuleNotInitException e) {

		}
		return false;
	}

	@Override
	public void setDescriptionPath(String path) {
		dmsManager.setDescriptionPath(path);
	}

	@Override
	public boolean setDeviceName(String deviceName, String context) {
		try {
			dmsManager.setDeviceName(deviceName, context);
			return true;
		} catch (ApiCallFailException e) {

		}
		return false;
	}

}
