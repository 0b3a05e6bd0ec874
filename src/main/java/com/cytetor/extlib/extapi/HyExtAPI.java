/*
 * Wraps an IHyExtService handle, usually the binder proxy handed over on connection, and forwards
 * each call to it unchanged. Every public method first checks the handle, so a missing service
 * fails with a NullPointerException before any remote call is made, while a RemoteException from
 * the binder passes straight through to the caller.
 */
package com.cytetor.extlib.extapi;

import android.os.RemoteException;

import com.cytetor.extlib.utils.Version;

public class HyExtAPI {
	
	private final static String TAG = "HyExtLib_HyExtAPI_" + Version.VERSION;
	
	private IHyExtService mService;
	
	public HyExtAPI(IHyExtService service) {
		mService = service;
	}
	
	/**
	 * Guard run at the start of each forwarding method; it throws instead of returning a status,
	 * so callers never get a default value.
	 */
	private void throwException() {
		if (mService == null) {
			throw new NullPointerException("service is null, please connect service again");
		}
	}
	
	public int HyExtCallInt(String label, String param) throws RemoteException {
		throwException();
		return mService.HyExtCallInt(label, param);
	}
	
	public String HyExtCallStr(String label, String param) throws RemoteException {
		throwException();
		return mService.HyExtCallStr(label, param);
	}
	
	public String getParam(String key) throws RemoteException {
		throwException();
		return mService.getParam(key);
	}
	
	public boolean setHyExtEventListener(IHyExtEventListener listener) throws RemoteException {
		throwException();
		return mService.setHyExtEventListener(listener);
	}
	
	public boolean setParam(String key, String value) throws RemoteException {
		throwException();
		return mService.setParam(key, value);
	}
	
	public boolean setSystemProperty(String key, String value) throws RemoteException {
		throwException();
		return mService.setSystemProperty(key, value);
	}
}
