/*
 * Window callbacks to close the player activity or cancel a delayed close.
 */
package com.selnelor.dlna.player;

public interface IPlayerMainWnd {
	
	public void closeActivity (boolean needPlay);
	public void cancelDelayCloseActivity();

}
