/*
 * Carries a mute request tagged EV_PLAY_MUTE. It names the channel with SetVolAction's VolType and
 * holds whether to mute, both fixed at construction.
 */
package com.selnelor.dlna.dmr.action;

public class SetMuteAction extends BaseAction
{

     private SetVolAction.VolType type;

     private boolean isMute;

    public SetMuteAction(Controller controller, SetVolAction.VolType type, boolean isMute)
    {
        this.controller = controller;
        actionCode = ActionCode.EV_PLAY_MUTE;
        this.type = type;
        this.isMute = isMute;
    }

    public boolean getIsMute()
    {
        return isMute;
    }

    public SetVolAction.VolType getType()
    {
        return type;
    }
}
