/*
 * Renderer device type that adds no state or behavior to its base.
 */
package com.selnelor.dlna.file;

public class DMRDevice extends DLNADevice
{
	public DMRDevice()
	{}
	public DMRDevice(String UUID,String name)
	{
		super(UUID,name);
	}
}
