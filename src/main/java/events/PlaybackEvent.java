/*
 * Gives each playback event the string that getValue returns for it.
 */
package events;

import contract.NamedValue;

public enum PlaybackEvent implements NamedValue {
    PLAYBACK_START("playbackStart"),
    PLAYBACK_FINISH("playbackFinish"),
    BUFFER_EMPTY("bufferEmpty"),
    /**
     * The string is "playbackResume" even though the constant is named RESTORE, so code matching
     * the string must use getValue and not name().
     */
    PLAYBACK_RESTORE("playbackResume"),
    PLAYBACK_ERROR("playbackError");


    private String value;
    PlaybackEvent(String value){
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
