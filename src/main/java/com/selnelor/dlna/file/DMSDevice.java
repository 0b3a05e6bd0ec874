/*
 * Media server device type that can also discover servers: searchDMSDevices asks the shared native
 * manager for a device list as UTF-8 bytes, wraps the text in one root element, parses it with a
 * device handler and keeps only the server entries. equals and hashCode both use name and UUID, so
 * equal devices collapse in hash-based collections.
 */
package com.selnelor.dlna.file;

import com.selnelor.dlna.dmp.DMPManager;
import com.selnelor.dlna.dmp.DMPNative;
import com.selnelor.dlna.file.util.BaseHandler;
import com.selnelor.dlna.file.util.DeviceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DMSDevice extends DLNADevice
{
	private static final String TAG="DMSDevice";
	/**
	 * Created once when the class loads and shared by every search call.
	 */
	private static DMPManager dmpManager = new DMPManager(DMPNative.getInstance());
	
	public DMSDevice()
	{}
	
	public DMSDevice(String UUID,String name)
	{
		super(UUID,name);
	}
	/**
	 * 获取当前网络里的DMS列表
	 * @return a list of DMS device。if there is no DMS device, the list size is 0.
	 */
	public static List<DMSDevice> searchDMSDevices()
	{
		List<DMSDevice> dmsDeviceList = new ArrayList<DMSDevice>();
		BaseHandler deviceHandler;
		byte[] deviceListStrBytes = dmpManager.getDeviceList();
		String deviceList = null;
		try
		{
			// A null byte array or a decoding error throws here and is swallowed, leaving
			// deviceList null so the method returns an empty list.
			deviceList = new String(deviceListStrBytes,"UTF-8");
		}catch (Exception e)
		{
		}
		
		if (deviceList != null && deviceList.length()>0)
		{
			// Wrapping the raw text in a single root element lets the parser accept several device
			// entries in a row.
			deviceList =  "<devs>" + deviceList + "</devs>";
			
			deviceHandler = new DeviceHandler();
			deviceHandler.parse(deviceList);
			Vector<DLNADevice> dmsDeviceVector = deviceHandler.getDevices(); 
			if (dmsDeviceVector != null)
			{
				for(DLNADevice dlnaDevice: dmsDeviceVector)
				{
					//only instance of DMSDevice is valid
					if (dlnaDevice instanceof DMSDevice)
					{
						dmsDeviceList.add((DMSDevice)dlnaDevice);
					}
				}
			}
		}
		return dmsDeviceList;
	}
	@Override
	public boolean equals(Object obj)
	{
		//对name和UUID 都进行比较,只要有一个不同就认为两个对象不同
		if (obj instanceof DMSDevice)
		{
			// Both name and UUID must be non-null on the other device for these calls to succeed.
			DLNADevice other = (DMSDevice)obj;
			if (other.getName().equals(this.name) && other.getUUID().equals(this.UUID))
				return true;
		}
		return false;
	}
	@Override
	public int hashCode()
	{
		//使用相加法,对name和UUID的值进行累加
		int hash = 17;
		// Example: with a name hash of 5 and a UUID hash of 3, the result is 37*17+5+3 = 637.
		hash = 37 * hash + this.name.hashCode();
		hash += this.UUID.hashCode();
		return hash;
	}
	/**
	 * @return 	return a String the following format:
	 * 		</br>UUID=XXXXXXXXXXXXXX;name=XXXXXXXXXXX
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UUID=").append(UUID);
		sb.append(";name=").append(name);
		return sb.toString();
	}
}
