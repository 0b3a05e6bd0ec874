// Stand-in for the vendor media player of HiSilicon-based boxes (not served here): only the six
// listener interfaces that MediaPlayerTemplate's adapters implement. It plays nothing.
package com.selnelor.android.mediaplayer;

public class HiMediaPlayer {
    public interface OnBufferingUpdateListener { void onBufferingUpdate(HiMediaPlayer mp, int percent); }

    public interface OnCompletionListener { void onCompletion(HiMediaPlayer mp); }

    public interface OnErrorListener { boolean onError(HiMediaPlayer mp, int what, int extra); }

    public interface OnInfoListener { boolean onInfo(HiMediaPlayer mp, int what, int extra); }

    public interface OnPreparedListener { void onPrepared(HiMediaPlayer mp); }

    public interface OnSeekCompleteListener { void onSeekComplete(HiMediaPlayer mp); }
}
