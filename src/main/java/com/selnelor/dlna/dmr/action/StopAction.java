/*
 * Builds an action that carries the given controller and the EV_PLAY_STOPPED code, with no other
 * data.
 */
package com.selnelor.dlna.dmr.action;

public class StopAction extends BaseAction
{

    private static final long serialVersionUID = -1758697185459087490L;

    public StopAction(Controller controller)
    {
        this.controller = controller;
        actionCode = ActionCode.EV_PLAY_STOPPED;
    }

}
