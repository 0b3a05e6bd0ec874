/*
 * Builds an action that carries the given controller and the EV_PLAY_OPEN code, with no other
 * data.
 */
package com.selnelor.dlna.dmr.action;

public class OpenAction extends BaseAction
{

    private static final long serialVersionUID = 7708864460633189181L;

    public OpenAction(Controller controller)
    {
        this.controller = controller;
        actionCode = ActionCode.EV_PLAY_OPEN;
    }

}
