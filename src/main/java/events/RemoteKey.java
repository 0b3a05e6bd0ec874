/*
 * Pairs each remote-control key with a string name and an int code. fromName finds a constant by
 * its Java name, while getValue and getCode return the pair.
 */
package events;

import contract.NamedValue;

public enum RemoteKey implements NamedValue{
    VOLUME_UP ("volumeUp", 10001),
    VOLUME_DOWN ("volumeDown", 10002),
    MENU_KEY ("menuKey", 10003),
    BACK_KEY ("backKey", 10004),
    MEDIA_STOP("mediaStop", 10005),
    MEDIA_PLAY_PAUSE("mediaPlayPause", 10006),
    MEDIA_PREV_TRACK("mediaPlayPrevTrack", 10007),
    MEDIA_NEXT_TRACK("mediaPlayNextTrack", 10008),
    VOLUME_MUTE("volumeMute", 10009),
    MEDIA_PREVIOUS("mediaPrevious",10010),
    MEDIA_RECORD("mediaRecord",10011),
    MOUSE_NEXBOX("mousenexbox",10012),
    LIKE_NEXBOX("likenexbox",10013),
    /**
     * Shares the value "mousenexbox" with MOUSE_NEXBOX, so getValue cannot tell the two apart;
     * only getCode (10014 versus 10012) does.
     */
    BROWSER_NEXBOX("mousenexbox",10014),
    /**
     * From here on the codes are small numbers outside the 10001–10014 run used above.
     */
    RED_SONY("redsony",183),
    GREN_SONY("grensony",184),
    YELLOW_SONY("yellowsony",185),
    BLUE_SONY("bluesony",186),
    AUDIO_SONY("audio",222),
    SUBTITLES_KEY("subtitle",113),
    INFO_KEY("info",73),
    EPG_KEY("epg",116);


    private String value;
    private int code;
    RemoteKey(String value, int code){
        this.value = value;
        this.code = code;
    }

    /**
     * Compares against name() such as "BACK_KEY", not against getValue such as "backKey". It scans
     * values() in order and returns null for an unknown name, and also for null, since
     * equals(null) is false.
     */
    public static RemoteKey fromName( String name )
    {
        for (RemoteKey key : RemoteKey.values() ) {
            if ( key.name().equals( name ) ) {
                return key;
            }
        }
        return null;
    }

    public int getCode(){
        return this.code;
    }

    @Override
    public String getValue() {
        return value;
    }
}
