/*
 * Checked exception whose no-argument form uses a fixed not-initialized message; the other form
 * passes caller text through unchanged.
 */
package com.selnelor.dlna.exception;

public class ModuleNotInitException extends Exception
{
	
	private static final long serialVersionUID = 3592928193338399420L;

	public ModuleNotInitException()
	{
		super("module has not been initiallized");
	}

	public ModuleNotInitException(String msg)
	{
		super(msg);
	}
}
