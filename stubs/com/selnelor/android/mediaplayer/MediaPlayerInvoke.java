// Stand-in for the vendor media player's answers to MediaPlayer.invoke (device software, not here):
// one player's audio tracks, subtitles and HLS streams as a run hands them, the track and subtitle
// selected, the smart-volume switch and the subtitle surface. invoke reads a request (interface
// token, command, arguments), writes the reply (a status, then the answer) and returns 0, as the
// framework's native invoke does; a test's shadow of MediaPlayer hands it the player's requests.
package com.selnelor.android.mediaplayer;

import android.os.Parcel;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerInvoke {
    private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
    private static final int CMD_SET_AUDIO_TRACK_PID = 5012;
    private static final int CMD_GET_AUDIO_TRACK_PID = 5013;
    private static final int CMD_GET_AUDIO_INFO = 5032;
    private static final int CMD_SET_SUB_ID = 5101;
    private static final int CMD_GET_SUB_ID = 5102;
    private static final int CMD_GET_SUB_INFO = 5103;
    private static final int CMD_GET_HLS_STREAM_NUM = 5300;
    private static final int CMD_GET_HLS_STREAM_INFO = 5302;
    private static final int CMD_SET_SUB_SURFACE = 5328;
    private static final int CMD_SET_TRACK_SMART_VOLUME = 5600;

    private static class Audio {
        String language;
        int format, sampleRate, channels;
    }

    private final List<Audio> audioTracks = new ArrayList<>();
    private final List<String> subLanguages = new ArrayList<>();
    private final List<Integer> subFormats = new ArrayList<>();
    private final List<Integer> streamBandwidths = new ArrayList<>();
    public int audioTrack;
    public int subtitle;
    public boolean smartVolume;
    public Surface subtitleSurface;

    public void addAudioTrack(String language, int format, int sampleRate, int channels) {
        Audio a = new Audio();
        a.language = language;
        a.format = format;
        a.sampleRate = sampleRate;
        a.channels = channels;
        audioTracks.add(a);
    }

    /** format: index of the subtitle type (0 ASS ... 8 DVD); language null when unknown. */
    public void addSubtitle(String language, int format) {
        subLanguages.add(language);
        subFormats.add(format);
    }

    public void addStream(int bandwidth) {
        streamBandwidths.add(bandwidth);
    }

    public int invoke(Parcel request, Parcel reply) {
        request.setDataPosition(0);
        request.enforceInterface(IMEDIA_PLAYER);
        int cmd = request.readInt();
        switch (cmd) {
        case CMD_GET_AUDIO_INFO:
            reply.writeInt(0);
            reply.writeInt(audioTracks.size());
            for (Audio a : audioTracks) {
                reply.writeString(a.language);
                reply.writeInt(a.format);
                reply.writeInt(a.sampleRate);
                reply.writeInt(a.channels);
            }
            break;
        case CMD_GET_AUDIO_TRACK_PID:
            reply.writeInt(0);
            reply.writeInt(audioTrack);
            break;
        case CMD_SET_AUDIO_TRACK_PID: {
            int index = request.readInt();
            boolean ok = index >= 0 && index < audioTracks.size();
            if (ok) audioTrack = index;
            reply.writeInt(ok ? 0 : -1);
            break;
        }
        case CMD_SET_TRACK_SMART_VOLUME:
            smartVolume = request.readInt() == 1;
            reply.writeInt(0);
            break;
        case CMD_GET_SUB_INFO:
            reply.writeInt(0);
            reply.writeInt(subLanguages.size());
            for (int i = 0; i < subLanguages.size(); i++) {
                reply.writeInt(i);
                reply.writeInt(subLanguages.get(i) != null ? 1 : 0);
                reply.writeString(subLanguages.get(i));
                reply.writeInt(subFormats.get(i));
            }
            break;
        case CMD_GET_SUB_ID:
            reply.writeInt(0);
            reply.writeInt(subtitle);
            break;
        case CMD_SET_SUB_ID: {
            int index = request.readInt();
            boolean ok = index >= 0 && index < subLanguages.size();
            if (ok) subtitle = index;
            reply.writeInt(ok ? 0 : -1);
            break;
        }
        case CMD_GET_HLS_STREAM_NUM:
            reply.writeInt(0);
            reply.writeInt(streamBandwidths.size());
            break;
        case CMD_GET_HLS_STREAM_INFO: {
            int index = request.readInt();
            reply.writeInt(0);
            reply.writeInt(index);
            reply.writeInt(streamBandwidths.get(index));
            break;
        }
        case CMD_SET_SUB_SURFACE:
            subtitleSurface = Surface.CREATOR.createFromParcel(request);
            reply.writeInt(0);
            break;
        default:
            reply.writeInt(-1);
        }
        return 0;
    }
}
