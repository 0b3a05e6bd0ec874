/*
 * Tests the MediaPlayer wrappers for audio tracks, subtitles, HLS streams and the subtitle
 * surface, all of which reach the player through MediaPlayer.invoke. ShadowInvokeMediaPlayer sends
 * that call to a MediaPlayerInvoke object. Each test fills that object's tracks, subtitles or
 * streams before building a wrapper, then reads the fields it recorded to see what the wrapper
 * asked for.
 */
package com.cytetor.extlib.framework.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.cytetor.subsurfaceinvoke.SubSurfaceInvoke;
import com.selnelor.android.mediaplayer.MediaPlayerInvoke;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInvokeMediaPlayer.class)
public class PlayerInvokeTest {
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Shadow.extract returns the shadow bound to this player, so data added to vendor is what
     * wrappers built on player see.
     */
    private final MediaPlayerInvoke vendor = ((ShadowInvokeMediaPlayer) Shadow.extract(player)).vendor;

    @Test
    public void listsTheAudioTracksAndSelectsOne() {
        // The arguments are language, format, sample rate and channels, in the same order as the
        // four lists asserted below.
        vendor.addAudioTrack("eng", 2, 48000, 2);
        vendor.addAudioTrack("bul", 3, 44100, 6);
        MultiAudio audio = new MultiAudio(player);

        assertEquals(2, audio.HY_MEDIAPLAYER_getAudioTrackNum());
        assertEquals(Arrays.asList("eng", "bul"), audio.HY_MEDIAPLAYER_getLanguageList());
        assertEquals(Arrays.asList(2, 3), audio.HY_MEDIAPLAYER_getAudioFormatList());
        assertEquals(Arrays.asList(48000, 44100), audio.HY_MEDIAPLAYER_getSampleRateList());
        assertEquals(Arrays.asList(2, 6), audio.HY_MEDIAPLAYER_getChannelsList());
        // Track indexes are zero-based: with two tracks, 1 is accepted and 2 is refused.
        assertTrue(audio.HY_MEDIAPLAYER_setAudioTrackPID(1));
        assertEquals(1, audio.HY_MEDIAPLAYER_getAudioTrackPID());
        assertFalse(audio.HY_MEDIAPLAYER_setAudioTrackPID(2));
        // The flag is read back on the vendor side, which shows the request actually reached the
        // player.
        assertTrue(audio.HY_MEDIAPLAYER_setTrackSmartVolume(true));
        assertTrue(vendor.smartVolume);
    }

    @Test
    public void listsTheSubtitlesByFormatAndLanguageAndSelectsOne() {
        vendor.addSubtitle("eng", 2);
        vendor.addSubtitle("bul", 10);
        vendor.addSubtitle(null, 6);
        MultiSubtitle subtitles = new MultiSubtitle(player);

        // The language list numbers entries from 1 and joins a format name with the language,
        // printing a missing language as the word null.
        assertEquals(3, subtitles.HY_MEDIAPLAYER_getSubNum());
        // a format index past the names wraps round for a subtitle with a language
        assertEquals(Arrays.asList("1.SRT eng", "2.LRC bul", "3.PGS null"),
                subtitles.HY_MEDIAPLAYER_getLanguageList());
        // IDs run from 0 to count - 1: with three subtitles, 2 is accepted and 3 is refused.
        assertTrue(subtitles.HY_MEDIAPLAYER_setSubtitleID(2));
        assertEquals(2, subtitles.HY_MEDIAPLAYER_getSubtitleID());
        assertFalse(subtitles.HY_MEDIAPLAYER_setSubtitleID(3));
        // A wrapper built on a null player refuses selection instead of throwing.
        assertFalse(new MultiSubtitle(null).HY_MEDIAPLAYER_setSubtitleID(0));
    }

    @Test
    public void readsStreamBandwidthsOnlyWithinTheCount() {
        vendor.addStream(800000);
        vendor.addStream(2500000);
        HLSStreamInfo streams = new HLSStreamInfo(player);

        // Before getStreamNum has been called, no index is accepted, not even 0. After the count
        // is read, index 1 gives its bandwidth and index 2, one past the end, gives -1.
        assertEquals(-1, streams.HY_MEDIAPLAYER_getStreamBandwidth(0));
        assertEquals(2, streams.HY_MEDIAPLAYER_getStreamNum());
        assertEquals(2500000, streams.HY_MEDIAPLAYER_getStreamBandwidth(1));
        assertEquals(-1, streams.HY_MEDIAPLAYER_getStreamBandwidth(2));
    }

    @Test
    public void handsTheSubtitleSurfaceToThePlayer() {
        // The wrapper passes the surface through invoke, and the vendor object keeps the surface
        // carried by the request.
        SubSurfaceInvoke.setSubtitleSurfaceInvoke(new Surface(new SurfaceTexture(0)), player);
        Surface handed = vendor.subtitleSurface;

        assertNotNull(handed);
        // a null surface is sent too, with no surface in the request
        SubSurfaceInvoke.setSubtitleSurfaceInvoke(null, player);
        // Only identity is compared: the second invoke reached the vendor and replaced what it had
        // recorded.
        assertNotSame(handed, vendor.subtitleSurface);
    }
}
