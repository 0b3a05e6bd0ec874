/*
 * Builds an action that carries the given controller and the EV_PLAY_PAUSE code, with no other
 * data.
 */
package com.selnelor.dlna.dmr.action;

public class PauseAction extends BaseAction
{

    private static final long serialVersionUID = 2513048025231389811L;

    public PauseAction(Controller controller)
    {
        this.controller = controller;
        actionCode = ActionCode.EV_PLAY_PAUSE;
    }

}
