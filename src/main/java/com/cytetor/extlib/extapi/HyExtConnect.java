/*
 * Binds to the external service by action and package, and on connection wraps the returned binder
 * in a HyExtAPI that it hands to the caller's listener. The connection and the listener are
 * static, so every bind shares them, and the listener from the latest connectService call receives
 * all callbacks.
 */
package com.cytetor.extlib.extapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cytetor.extlib.utils.Version;

public class HyExtConnect {
	
	private final static String TAG = "HyExtLib_HyExtService_" + Version.VERSION;

	private static IHyExtService mHyExtService;
	private static HyExtConnectListener mListener;
	
	private static ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mListener.onConnected(name, new HyExtAPI(IHyExtService.Stub.asInterface(service)));
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mListener.onDisconnected(name);
		}
	};
	
	public static void connectService(Context context, HyExtConnectListener listener) {
		mListener = listener;
		Intent intent = new Intent("com.cytetor.hyextservice");
		// Since Android 5 a service intent must be explicit: the service is in the package it is named after.
		intent.setPackage("com.cytetor.hyextservice");
		// Flags of 0 leave out BIND_AUTO_CREATE, so this bind does not start the service;
		// onServiceConnected fires only once the service is running.
		context.bindService(intent, mConnection, 0);
	}
	
}
