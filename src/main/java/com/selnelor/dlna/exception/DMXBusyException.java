/*
 * Checked exception carrying either a fixed default message about an undestroyed handle or a
 * caller-supplied message.
 */
package com.selnelor.dlna.exception;

public class DMXBusyException extends Exception
{

	private static final long serialVersionUID = -6148980760952299622L;

	public DMXBusyException()
	{
		super("DMC handle is not destroyed");
	}
	public DMXBusyException(String msg)
	{
		super(msg);
	}
}
