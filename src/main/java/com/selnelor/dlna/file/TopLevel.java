package com.selnelor.dlna.file;

/*
 * 对应Top Level in UPNP Documents.
 * 即某一个DLNADevice的实例
 */
public interface TopLevel
{
	/**
	 * DLNADevice implements this by returning the device name.
	 */
	public String getName();
}
