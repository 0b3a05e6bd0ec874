/*
 * Carries a volume request tagged EV_PLAY_VOL: the channel as a VolType and the level as an int,
 * both fixed at construction.
 */
package com.selnelor.dlna.dmr.action;

public class SetVolAction extends BaseAction {

	public enum VolType {
		Master, LF, RF;
	}

	private VolType type;

	/**
	 * Stored exactly as given, with no range check here.
	 */
	private int num;

	public SetVolAction(Controller controller, VolType type, int num) {
		this.controller = controller;
		actionCode = ActionCode.EV_PLAY_VOL;
		this.type = type;
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	public VolType getType() {
		return type;
	}
}
