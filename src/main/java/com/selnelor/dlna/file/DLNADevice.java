/*
 * Serializable record of a networked device's UUID and display name, the shared base for renderer
 * and server device types; the protected constructors leave creation to subclasses.
 */
package com.selnelor.dlna.file;

import java.io.Serializable;

public class DLNADevice implements Serializable,TopLevel
{
	protected DLNADevice()
	{}
	
	protected DLNADevice(String UUID, String name)
	{
		this.UUID = UUID;
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public String getUUID()
	{
		return UUID;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setUUID(String uuid)
	{
		UUID = uuid;
	}
	protected String name;
	protected String UUID;
}
