// Stand-in for the box's TV input framework service (the system service "tv_input" behind
// TvInputManager and TvView) and the tuner of its inputs (not here): it lists the inputs a run
// hands it and opens one session per TvView; a tune, a recording's play, a pause, resume or seek is
// answered through the session's client as a tuner answers it: TUNING, then the tracks of what is
// played and video (WEAK_SIGNAL without a signal), and, while position tracking is on, the
// time-shift start and current positions once a second (ms of SystemClock.elapsedRealtime for
// live TV where a box uses wall-clock ms, ms from 0 for a recording). It decodes and shows nothing.
package tvinput;

import android.content.AttributionSource;
import android.media.tv.ITvInputClient;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tune and time-shift calls with an unknown session token throw NullPointerException here, where
 * the framework service logs the error and skips the call. Every userId is ignored here, where the
 * framework service resolves and checks it.
 */
public class TvInputDevice extends ITvInputManager.Default {
    private final List<TvInputInfo> inputs = new ArrayList<>();
    private final Map<Uri, List<TvTrackInfo>> tracks = new HashMap<>();
    private final Map<IBinder, Session> sessions = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean signal = true;

    private class Session implements Runnable {
        final ITvInputClient client;
        final int seq;
        Uri played;
        boolean recording;
        boolean tracking;
        long start;
        long base;
        long pausedAt = -1;
        long reportedStart = -1;
        long reportedCurrent = -1;

        Session(ITvInputClient client, int seq) {
            this.client = client;
            this.seq = seq;
        }

        long position() {
            return pausedAt >= 0 ? pausedAt : SystemClock.elapsedRealtime() - base;
        }

        @Override
        public void run() {
            try {
                report(this);
            } catch (RemoteException e) {
                throw e.rethrowAsRuntimeException();
            }
            handler.postDelayed(this, 1000);
        }
    }

    public void addInput(TvInputInfo input) {
        inputs.add(input);
    }

    /** The tracks the tuner finds when it plays this channel or recording. */
    public void putTracks(Uri uri, List<TvTrackInfo> list) {
        tracks.put(uri, list);
    }

    /** What each open session plays, in the order the sessions were opened. */
    public List<Uri> played() {
        List<Uri> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            list.add(s.played);
        }
        return list;
    }

    public void setSignal(boolean present) throws RemoteException {
        signal = present;
        for (Session s : sessions.values()) {
            if (s.played == null) {
                continue;
            }
            if (present) {
                s.client.onVideoAvailable(s.seq);
            } else {
                s.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL, s.seq);
            }
        }
    }

    @Override
    public List<TvInputInfo> getTvInputList(int userId) {
        return new ArrayList<>(inputs);
    }

    @Override
    public void createSession(ITvInputClient client, String inputId, AttributionSource source,
            boolean isRecordingSession, int seq, int userId) throws RemoteException {
        IBinder token = null;
        for (TvInputInfo input : inputs) {
            if (input.getId().equals(inputId)) {
                token = new Binder();
                sessions.put(token, new Session(client, seq));
            }
        }
        client.onSessionCreated(inputId, token, null, seq);
    }

    @Override
    public void releaseSession(IBinder token, int userId) {
        handler.removeCallbacks(sessions.remove(token));
    }

    @Override
    public void tune(IBinder token, Uri channelUri, Bundle params, int userId) throws RemoteException {
        play(sessions.get(token), channelUri, false);
    }

    @Override
    public void timeShiftPlay(IBinder token, Uri recordedProgramUri, int userId) throws RemoteException {
        play(sessions.get(token), recordedProgramUri, true);
    }

    @Override
    public void timeShiftPause(IBinder token, int userId) {
        Session s = sessions.get(token);
        if (s.pausedAt < 0) {
            s.pausedAt = s.position();
        }
    }

    @Override
    public void timeShiftResume(IBinder token, int userId) {
        Session s = sessions.get(token);
        if (s.pausedAt >= 0) {
            s.base = SystemClock.elapsedRealtime() - s.pausedAt;
            s.pausedAt = -1;
        }
    }

    @Override
    public void timeShiftSeekTo(IBinder token, long timeMs, int userId) throws RemoteException {
        Session s = sessions.get(token);
        long now = SystemClock.elapsedRealtime();
        long to = Math.max(s.start, s.recording ? timeMs : Math.min(timeMs, now));
        if (s.pausedAt >= 0) {
            s.pausedAt = to;
        } else {
            s.base = now - to;
        }
        report(s);
    }

    @Override
    public void timeShiftEnablePositionTracking(IBinder token, boolean enable, int userId) {
        Session s = sessions.get(token);
        s.tracking = enable;
        handler.removeCallbacks(s);
        if (enable) {
            s.run();
        }
    }

    private void play(Session s, Uri uri, boolean recording) throws RemoteException {
        s.played = uri;
        s.recording = recording;
        s.base = recording ? SystemClock.elapsedRealtime() : 0;
        s.start = s.position();
        s.pausedAt = -1;
        s.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING, s.seq);
        if (signal) {
            List<TvTrackInfo> list = tracks.get(uri);
            s.client.onTracksChanged(list == null ? new ArrayList<>() : new ArrayList<>(list), s.seq);
            s.client.onVideoAvailable(s.seq);
        } else {
            s.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL, s.seq);
        }
        report(s);
    }

    private void report(Session s) throws RemoteException {
        if (!s.tracking || s.played == null) {
            return;
        }
        if (s.start != s.reportedStart) {
            s.reportedStart = s.start;
            s.client.onTimeShiftStartPositionChanged(s.start, s.seq);
        }
        long current = s.position();
        if (current != s.reportedCurrent) {
            s.reportedCurrent = current;
            s.client.onTimeShiftCurrentPositionChanged(current, s.seq);
        }
    }
}
