package com.cytetor.extlib.extapi;

import android.content.ComponentName;

/**
 * Callbacks from HyExtConnect; each onConnected brings a new HyExtAPI.
 */
public interface HyExtConnectListener {
	
	/**
	 * 获取到HyExtAPI对象
	 * @param name
	 * @param api
	 */
	public void onConnected(ComponentName name, HyExtAPI api);
	
	/**
	 * service断开
	 * @param name
	 */
	public void onDisconnected(ComponentName name);
}
