/*
 * Enumerates the player event codes that the action classes carry, each tied to a fixed byte
 * returned by getValue.
 */
package com.selnelor.dlna.dmr.action;

public enum ActionCode {
    /**
     * Codes 0x00 to 0x0b run without gaps in declaration order, while EV_PLAY_ERROR sits apart at
     * 0x7f, the largest positive byte.
     */
    EV_PLAY_OPEN       ((byte)0x00),
    EV_PLAY_CLOSE      ((byte)0x01),
    EV_PLAY_PLAYing    ((byte)0x02),
    EV_PLAY_PAUSE      ((byte)0x03),
    EV_PLAY_JUMP       ((byte)0x04),
    EV_PLAY_NEXT       ((byte)0x05),
    EV_PLAY_PRE        ((byte)0x06),
    EV_PLAY_STOPPED    ((byte)0x07),
    EV_PLAY_FASTFORWARD((byte)0x08),
    EV_PLAY_SEEK       ((byte)0x09),
    EV_PLAY_VOL        ((byte)0x0a),
    EV_PLAY_MUTE       ((byte)0x0b),
    EV_PLAY_ERROR      ((byte)0x7f);
    
    private byte value;    
    private ActionCode(byte value) {    
        this.value = value;    
    } 
    public byte getValue() {
        return value;  
    }
}
