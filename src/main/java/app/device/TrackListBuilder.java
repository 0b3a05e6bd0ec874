/*
 * Accumulates audio, subtitle and video track descriptions as JSON objects in a reusable buffer
 * and renders them as a JSON array. Each add call appends one object, preceded by a comma unless
 * it is the first, and clear starts a new array.
 */
package app.device;

import java.util.Locale;

public class TrackListBuilder {
    private StringBuilder json;
    private boolean first;

    public TrackListBuilder() {
        reset();
    }

    private void appendSeparator() {
        if (!first) {
            json.append(',');
        } else {
            first = false;
        }
    }

    private void appendTrack(final String language, final int index, final String trackType) {
        appendSeparator();
        // Example: addAudioTrack("eng", 1) then addSubtitleTrack("fre", 2) makes toJson return [{
        // "language": "eng", "index": 1, "type": "audio" },{ "language": "fre", "index": 2,
        // "type": "subtitle" }].
        json.append(String.format(Locale.US, "{ \"language\": \"%s\", \"index\": %d, \"type\": \"%s\" }", language, index, trackType));
    }

    private void reset() {
        // A fresh buffer is made only when none exists or the old one holds text.
        if (json == null || json.length() > 0) {
            json = new StringBuilder();
        }
        first = true;
    }

    public void addAudioTrack(final String language, final int index) {
        appendTrack(language, index, "audio");
    }

    public void addSubtitleTrack(final String language, final int index) {
        appendTrack(language, index, "subtitle");
    }

    public void addVideoTrack(final int width, final int height, final float frameRate, final float aspect) {
        appendSeparator();
        // Locale.US keeps a dot as the decimal mark, so a frame rate of 25 prints as 25.00.
        json.append(String.format(Locale.US, "{ \"width\": %d, \"height\": %d, \"frameRate\": %.2f, \"aspect\": %.2f, \"type\": \"%s\" }", width, height, frameRate, aspect, "video"));
    }

    public void clear() {
        reset();
    }

    public String toJson() {
        return "[" + json.toString() + "]";
    }
}
