/*
 * Declares what a video player must offer: source and DRM setup, display placement, play, pause,
 * stop, seeking and position in seconds, track selection, status queries and a way to post work to
 * it. It also declares the four single-method listener types that it reports completion, errors,
 * readiness and start or stop through.
 */
package contract;

public interface PlayerController {

    void setCompletionListener(ActionCallback listener);

    void setMediaSource(String url, String drmScheme, String licenseUrl);

    void setErrorListener(StringCallback listener);

    void setPreparedListener(PreparedListener listener);

    void setDisplayArea(int x, int y, int width, int height, String ratio);

    void playUrl(String url);

    void seekToSeconds(int seconds);

    int getDurationSeconds();

    String getTitle();

    String getPlayerName();

    String getCurrentUrl();

    String getTracksJson();

    void play();

    void bringToFront();

    void pause();

    void stop();

    void postAction(Runnable action);

    boolean isPlaying();

    int getPlayerType();

    int getPositionSeconds();

    int getStateCode();

    void selectSubtitleTrack(int index);

    void selectAudioTrack(int index);

    void setPlaybackListener(StartStopListener listener);

    void reset();

    /**
     * Each nested callback has exactly one method, so it can be written as a lambda and passed to
     * the matching set...Listener method above.
     */
    interface ActionCallback {
        void onDone();
    }

    interface StartStopListener {
        void onStart();

        void onStop();
    }

    interface StringCallback {
        void onMessage(String message);
    }

    interface PreparedListener {
        void onPrepared();
    }
}
