/*
 * Default event listener: it ignores each event and returns 0, and subclasses override
 * onHyExtEvent.
 */
package com.cytetor.extlib.extapi;

public class HyExtEventListener extends IHyExtEventListener.Stub {
	
	@Override
	public int onHyExtEvent(int msgID,String str)
	{
		return 0;
	}
}
