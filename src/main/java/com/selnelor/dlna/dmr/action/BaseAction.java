/*
 * Holds what every action shares: who issued it, its event code and an optional type label.
 * Subclass constructors fill controller and actionCode, and callers read them through the getters.
 */
package com.selnelor.dlna.dmr.action;

import java.io.Serializable;

public class BaseAction implements Serializable
{

    private static final long serialVersionUID = 5999685965520315927L;
    protected Controller      controller;
    protected ActionCode      actionCode;
    /**
     * Public as well as settable; among these actions only PlayAction and SeekAction assign it,
     * and the rest leave it null.
     */
    public String             ActionType;

    public ActionCode getActionCode()
    {
        return actionCode;
    }

    public String getActionType()
    {
        return ActionType;
    }

    public Controller getController()
    {
        return controller;
    }

    public void setActionType(String actionType)
    {
        ActionType = actionType;
    }

}
