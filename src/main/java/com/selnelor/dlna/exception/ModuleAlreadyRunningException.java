/*
 * Checked exception whose no-argument form uses a fixed message saying the module is already
 * running; the other form takes caller text.
 */
package com.selnelor.dlna.exception;

public class ModuleAlreadyRunningException extends Exception
{
	private static final long serialVersionUID = -2572310449060688144L;

	public ModuleAlreadyRunningException()
	{
		super("module is already running");
	}

	public ModuleAlreadyRunningException(String msg)
	{
		super(msg);
	}
}
