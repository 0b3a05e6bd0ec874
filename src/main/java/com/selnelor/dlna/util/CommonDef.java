/*
 * Wraps Context calls so that on API 17 and later the user-targeted forms run, with broadcasts
 * going to all users and activities and services going to the current user; older releases fall
 * back to the plain calls. Toasts are shown only when a system property allows them.
 * getCurrentAdapterName picks a network interface name from the hotspot state, the active default
 * network type and the Ethernet manager, reaching vendor-only framework methods by reflection. The
 * static defaultAdapterName, set through setDefaultAdapterName, decides whether Wi-Fi wins when
 * both links are up.
 */
package com.selnelor.dlna.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonDef {
    /**
     * The version gate compares these two values, and both are read once when the class loads.
     */
    private static int MinimumApiVersion = Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static int currentapiVersion = Build.VERSION.SDK_INT;


/**
 * Android api Version 17
 * */
    public static void sendStickyBroadcastEx(Context context, Intent intent) {
        if (currentapiVersion >= MinimumApiVersion) {
            // UserHandle.ALL delivers the sticky broadcast to every user instead of only the
            // caller's user.
            context.sendStickyBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            context.sendStickyBroadcast(intent);
        }
    }

    /**
     * Android api Version 17
     * */
    public static void removeStickyBroadcastEx(Context context, Intent intent) {
        if (currentapiVersion >= MinimumApiVersion) {
            // The removal must name the same user scope as sendStickyBroadcastEx so that it clears
            // the broadcast that call left.
            context.removeStickyBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            context.removeStickyBroadcast(intent);
        }
    }

    /**
     * Android api Version 17
     * */
    public static void sendBroadcastEx(Context context, Intent intent) {
        if (currentapiVersion >= MinimumApiVersion) {
            context.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Any value containing "wlan" makes getCurrentAdapterName prefer wlan0 when a hotspot is on or
     * Wi-Fi is connected beside Ethernet.
     */
    private static String defaultAdapterName = "eth0";
    private static final String NIC_WIFI_NAME        =   "wlan0"; 

    public static void setDefaultAdapterName(String strDefaultAdapterName)
    {
        defaultAdapterName = strDefaultAdapterName;
    }

    private static final String NIC_DEFAULT_NAME        =   "unknow";

	private static String TAG = "CommonDef"; 

    /**
     * Android api Version 17
     * */
    public static void startActivityEx(Context context, Intent intent) {
        if (currentapiVersion >= MinimumApiVersion) {
            // Activities and services target UserHandle.CURRENT, the foreground user, rather than
            // all users.
            context.startActivityAsUser(intent, UserHandle.CURRENT);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Android api Version 17
     * */
    public static void startServiceEx(Context context, Intent intent) {
        if (currentapiVersion >= MinimumApiVersion) {
            context.startServiceAsUser(intent, UserHandle.CURRENT);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Android api Version 17
     * */

    public static void bindServiceEx(Context context, Intent serviceIntent,
            ServiceConnection serviceConn, int flags) {
        if (currentapiVersion >= MinimumApiVersion) {
            context.bindServiceAsUser(serviceIntent, serviceConn, flags,
                    UserHandle.CURRENT);
        } else {
            context.bindService(serviceIntent, serviceConn, flags);
        }
    }


    public static void toastEx(Context context, int id, int duration) {
    	//true show false not show
    	String strValue = SystemProperties.get("ro.toastshow.enable");
    	// Only the exact string "true" shows the toast, and any other value suppresses it.
    	if(strValue.equals("true"))
    		Toast.makeText(context, id, duration).show();
    }

    public static void toastEx(Context context, CharSequence chars, int duration) {
    	String strValue = SystemProperties.get("ro.toastshow.enable");
    	if(strValue.equals("true"))
    		Toast.makeText(context, chars, duration).show();
    }

    /**
     * Always reports false.
     */
    public static boolean isSupportCertification() {
    	boolean flag = false;
		return flag;
	}
    
    /**
     * Reads the Ethernet interface name by reflection, trying getDatabaseInterfaceName first and
     * then getInterfaceName. It returns "unknow" if the class is absent, if neither method exists
     * or if the invoke throws.
     */
    private static String getActiveNetType(EthernetManager ethernetManager)
    {
    	String strAdapterName="unknow";
		Class<?> ethernetMgr;
		try {
			ethernetMgr = Class
					.forName("android.net.ethernet.EthernetManager");
		} catch (ClassNotFoundException e) {
			return strAdapterName;
		}

		Method getMethod = null;
		try {
			getMethod = ethernetMgr.getMethod("getDatabaseInterfaceName");
		} catch (NoSuchMethodException e) {
		}

		if (getMethod == null) {
			try {
				getMethod = ethernetMgr.getMethod("getInterfaceName");
			} catch (NoSuchMethodException e) {
			}
		}

		if (getMethod != null) {
			try {
				strAdapterName = (String) getMethod.invoke(ethernetManager);
			} catch (InvocationTargetException
			        | IllegalAccessException e) {
			}
		}
		return strAdapterName;
    }

    /**
     * getActiveDefaultNetwork and getWifiStateWithoutDisguise are the vendor framework's own
     * ConnectivityManager methods, which the SDK's class lacks, so like the EthernetManager ones
     * they are called by reflection. Returns null when the method is missing or fails.
     */
    private static Object callVendorMethod(ConnectivityManager connectivityManager, String name)
    {
		try {
			// The method is looked up with no parameters, so only zero-argument vendor methods can
			// be reached this way.
			return ConnectivityManager.class.getMethod(name).invoke(connectivityManager);
		} catch (ReflectiveOperationException e) {
			return null;
		}
    }

    /**
     * Returns "" for a null context and "unknow" when the connectivity or Ethernet service is
     * unavailable. Otherwise it returns wlan0 or the Ethernet interface name.
     */
    public static String getCurrentAdapterName(Context context) {
		if (context == null) {
			return "";
		}

		String strAdapterName = NIC_DEFAULT_NAME;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		EthernetManager ethernetManager = (EthernetManager) context
				.getSystemService(Context.ETHERNET_SERVICE);
        
        if (ethernetManager == null) {
        	return strAdapterName;
        }
        
        if (connectivityManager == null)
        {
        	return strAdapterName;
        }
        
        // An enabled Wi-Fi hotspot makes wlan0 the candidate adapter
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if ((wifiManager != null)&&(wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED))
        {
        	// With a wlan default the hotspot decides at once. Otherwise wlan0 is only
        	// provisional. For example, with default "eth0", a hotspot on and Ethernet active, the
        	// result comes from getActiveNetType.
        	if(defaultAdapterName.contains("wlan"))
        		return NIC_WIFI_NAME;
        	else
        		strAdapterName = NIC_WIFI_NAME;
        }      
        
		// If the call fails or the active type is neither Wi-Fi nor Ethernet, the name chosen so
		// far is kept, which is wlan0 from the hotspot check or "unknow".
		Object activeDefaultNetwork = callVendorMethod(connectivityManager, "getActiveDefaultNetwork");
		// The constant is boxed and compared with equals, so a null or non-Integer result simply
		// fails to match.
		if (Integer.valueOf(ConnectivityManager.TYPE_WIFI).equals(activeDefaultNetwork)) {
			strAdapterName = NIC_WIFI_NAME;
		} else if (Integer.valueOf(ConnectivityManager.TYPE_ETHERNET).equals(activeDefaultNetwork)) {
			NetworkInfo wifiInfo = (NetworkInfo) callVendorMethod(connectivityManager, "getWifiStateWithoutDisguise");
			
            // Ethernet is the default network, but a connected Wi-Fi still wins when the
            // configured default adapter is a wlan interface.
            if(wifiInfo.isConnected() && defaultAdapterName.contains("wlan"))
            {
               strAdapterName = NIC_WIFI_NAME;
            } 
            else 
			  strAdapterName = getActiveNetType(ethernetManager);
		}
		return strAdapterName;
	}
}
